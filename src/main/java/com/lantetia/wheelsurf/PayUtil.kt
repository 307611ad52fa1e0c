/*
 * Places a WeChat Pay order and launches the WeChat app to pay it. pay shows a loading popup and
 * starts a worker thread. On that thread, prePay resolves the device IP and a fresh trade number,
 * and placeOrder sends a signed unified-order request, then signs a PayReq built from the returned
 * prepay_id and hands it to the WeChat API. The popup is dismissed through a main-looper Handler
 * once the request is sent or throws. The listener stored by pay is run later by onPaySuccess.
 */
package com.lantetia.wheelsurf

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.github.wxpay.sdk.WXPayRequest
import com.github.wxpay.sdk.WXPayUtil
import com.lxj.xpopup.XPopup
import com.lantetia.lijia.pay.WxPayConfigImpl
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import selritra.pailuanqi.jisuan.adcommon.util.ToastUtil
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import org.apache.http.conn.util.InetAddressUtils

object PayUtil {

    /**
     * Runs the listener stored by the most recent pay call; if pay was never called, only the
     * toast and finish happen.
     */
    fun onPaySuccess(activity: Activity) {
        this.resultListener?.invoke()
        ToastUtil.showToast("支付成功")
        activity.finish()
    }

    /**
     * Overwritten by every pay call, so only the latest listener is kept.
     */
    private var resultListener: (() -> Unit)? = null

    /**
     * 获取手机连接网络的IP地址
     */
    private fun resolveIp(context: Context): String? {
        var ip: String? = null
        val cm =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // Mobile data is checked before Wi-Fi. If neither is connected the result stays null, and
        // prePay then falls back to getLocalIpv4.
        if (gprs?.isConnected == true) { // gprs上网
            ip = getLocalIpv4()
        } else if (wifi?.isConnected == true) { // wifi上网
            //获取WiFi服务
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            //获取ipv4 地址
            val ipAddress = wifiManager.connectionInfo.ipAddress
            //格式化，转化为字符串
            ip = formatIpv4(ipAddress)
        }
        return ip
    }


    private fun getLocalIpv4(): String? {
        try {
            // Returns the first non-loopback IPv4 address in interface order. IPv6 addresses are
            // skipped, and null is returned when nothing matches or the interfaces can't be
            // listed.
            val nilist = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (ni in nilist) {
                val ialist = Collections.list(ni.inetAddresses)
                for (address in ialist) {
                    if (!address.isLoopbackAddress) {
                        val ipv4 = address.hostAddress
                        if (InetAddressUtils.isIPv4Address(ipv4)) {
                            return ipv4
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.toString()
        }
        return null
    }

    //转换成可用的IpV4格式
    private fun formatIpv4(ipAddress: Int): String {
        // The lowest byte becomes the first octet, so 0x0101A8C0 formats as 192.168.1.1.
        return (ipAddress and 0xFF).toString() + "." +
                (ipAddress shr 8 and 0xFF) + "." +
                (ipAddress shr 16 and 0xFF) + "." +
                (ipAddress shr 24 and 0xFF)
    }

    private fun placeOrder(
        context: Context, orderBean: OrderBean,
        timeStamp: String, outTradeNo: String, spbillIp: String, onSuccess: () -> Unit
    ) {
        val config = WxPayConfigImpl()
        val msgApi = WXAPIFactory.createWXAPI(context, config.appID, false)
        val params = mutableMapOf<String, String>()
        params["appid"] = config.appID
        params["mch_id"] = config.mchID

        params["nonce_str"] = WXPayUtil.generateNonceStr()
        params["body"] = orderBean.desc
        params["out_trade_no"] = outTradeNo
        params["total_fee"] = orderBean.amount
        params["spbill_create_ip"] = spbillIp
        params["notify_url"] = "http://www.notify.example/"
        params["trade_type"] = "APP"
        // The sign entry is added last so that every parameter set above is covered by the
        // signature.
        params["sign"] = WXPayUtil.generateSignature(params, config.key)

        val requestXml = WXPayUtil.mapToXml(params)
        val s = WXPayRequest(config)
        //通过微信接口，调起微信支付
        val resultXml = s.requestWithoutCert("/pay/unifiedorder", WXPayUtil.generateNonceStr(), requestXml, false)
        val resulMap = WXPayUtil.xmlToMap(resultXml)
        // Both return_code and result_code must contain SUCCESS. A missing key turns into the
        // string null and fails the check.
        if (resulMap != null
            && resulMap["return_code"].toString().contains("SUCCESS")
            && resulMap["result_code"].toString().contains("SUCCESS")
        ) {
            //获取微信支付Bean，在调起微信支付前，必须先调用创建订单方法，后台从微信平台获取到支付订单id
            val payReq = PayReq()
            payReq.appId = config.appID//微信开放平台审核通过的应用APPID
            payReq.partnerId = config.mchID//微信支付分配的商户号
            payReq.prepayId = resulMap["prepay_id"]//预支付订单
            payReq.nonceStr = resulMap["nonce_str"]//随机串，防重发
            payReq.packageValue = "Sign=WXPay"
            payReq.timeStamp = timeStamp//时间戳，防重发

            //生成签名
            val xmlstring = LinkedHashMap<String, String>()
            xmlstring["appid"] = config.appID
            xmlstring["partnerid"] = config.mchID
            xmlstring["prepayid"] = resulMap["prepay_id"].toString()
            xmlstring["package"] = "Sign=WXPay"
            xmlstring["noncestr"] = resulMap["nonce_str"].toString()
            xmlstring["timestamp"] = timeStamp
            val sign = WXPayUtil.generateSignature(xmlstring, config.key)
            payReq.sign = sign//签名
            msgApi.sendReq(payReq)
            // Fires once the request is handed to WeChat, not when the payment completes; its only
            // effect is to dismiss the popup.
            onSuccess()
        } else {
            ToastUtil.showToast("支付失败！")
        }
    }

    /**
     * Holds the trade number of the most recent order; each prePay call replaces it.
     */
    private var uuid = ""

    private fun prePay(context: Context, orderBean: OrderBean, handler: Handler) {
        val ipAddress: String = resolveIp(context) ?: getLocalIpv4() ?: ""
        uuid = WXPayUtil.generateNonceStr()
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        placeOrder(context, orderBean, timeStamp, uuid, ipAddress) {
            handler.sendEmptyMessage(0)
        }
    }

    @SuppressLint("CheckResult")
    fun pay(context: Context, orderBean: OrderBean, resultListener: () -> Unit) {
        this.resultListener = resultListener
        // The listener is stored before this check, so even a call that stops here replaces the
        // previous listener.
        if (!com.umeng.socialize.utils.DeviceConfig.isNetworkAvailable(context)) {
            ToastUtil.showToast("网络不通,请稍候再试!")
            return
        }
        val loadingPopup = XPopup.Builder(context).dismissOnBackPressed(false)
            .dismissOnTouchOutside(false).asLoading()
            .setTitle("正在跳转微信支付").show()
        // Any message sent to this handler dismisses the popup, which lets the worker thread close
        // it from off the UI thread.
        var handler = Handler(Looper.getMainLooper()) {
            loadingPopup.dismiss()
            true
        }
        loadingPopup.show()

        // prePay runs off the main thread because placeOrder waits on an HTTP request.
        Thread {
            try {
                prePay(context, orderBean, handler)
            } catch (e: Throwable) {
                // WeChat Pay not reached (network, or the SDK's HTTP client failing on the
                // device): the order is not placed and the user stays unpaid
                ToastUtil.showToast("支付失败！")
                handler.sendEmptyMessage(0)
            }
        }.start()

    }
}
