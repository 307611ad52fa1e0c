/*
 * Supplies the WeChat Pay SDK with this app's settings. The app id, API key and merchant id come
 * from string resources through the App instance. The API host comes from the wxpay.domain system
 * property. HTTP timeouts are fixed at 8 s to connect and 10 s to read.
 */
package com.lantetia.lijia.pay;

import com.github.wxpay.sdk.IWXPayDomain;
import com.github.wxpay.sdk.WXPayConfig;
import com.lantetia.lijia.R;

import java.io.InputStream;

import selritra.pailuanqi.jisuan.base.App;

public class WxPayConfigImpl extends WXPayConfig {


    @Override
    public String getAppID() {
        return App.getInstance().getString(R.string.wx_app_id);
    }

    @Override
    public String getKey() {
        return App.getInstance().getString(R.string.wx_api_key);
    }

    @Override
    public String getMchID() {
        return App.getInstance().getString(R.string.mch_id);
    }

    @Override
    public IWXPayDomain getWXPayDomain() {
        return new IWXPayDomain() {
            @Override
            public DomainInfo getDomain(WXPayConfig config) {

                // a setting (system property wxpay.domain), default WeChat Pay's own
                return new DomainInfo(System.getProperty("wxpay.domain", "api.mch.weixin.qq.com"), true);

            }

            @Override
            public void report(String domain, long spendTimeMillis, Exception ex) {

            }
        };
    }

    @Override
    public InputStream getCertStream() {
        return null;
    }

    @Override
    public int getHttpConnectTimeoutMs() {
        return 8000;
    }

    @Override
    public int getHttpReadTimeoutMs() {
        return 10000;
    }
}
