/*
 * Ties the VIP flow together through static state. checkVipStatus stores the user id from the auth
 * map and looks up that user's row in the LeanCloud VIP table, remembering the row's objectId and
 * reporting 1 when vip_content is set, else 0. showPayDialog opens VipDialog, whose confirm logs
 * in with WeChat through ShareLogin; the login result either accepts the user as VIP or sends them
 * through WeChat Pay, and a paid order marks the user VIP and saves a record. checkVipStatus must
 * have set userId before saveVipRecord runs, since the saved row carries it.
 */
package com.lantetia.lijia.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.share.ShareLogin;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.lantetia.lijia.net.data.UserManager;
import com.lantetia.wheelsurf.OrderBean;
import com.lantetia.wheelsurf.PayUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.util.ThreadPoolUtils;

import selritra.pailuanqi.jisuan.adcommon.util.ToastUtil;

public class VipManager {
    //Vip 表
    public static final String VIP_TABLE = "LantetiaVipModel";
    //用户id列
    public static final String USER_ID_KEY = "user_id";
    //会员内容列
    public static final String VIP_CONTENT_KEY = "vip_content";
    private static final String PRICE_KEY = "price";
    private static final String PACKAGE_KEY = "package";
    /**
     * Both are filled by checkVipStatus and queryVip and read by saveVipRecord; they stay null
     * until then.
     */
    private static String userId;
    private static String vipObjectId;

    public static String getVipObjectId() {
        return vipObjectId;
    }

    public static String setVipObjectId(String vipObjectId) {
        VipManager.vipObjectId = vipObjectId;
        return VipManager.vipObjectId;
    }

    public static String toPriceFen(String priceYuan) {
        return convertYuanToFen(priceYuan);
    }

    public static void saveVip(Activity activity) {
        saveVipRecord(activity);
    }

    /**
     * Turns a yuan string into whole fen by rounding yuan × 100, e.g. "6.99" gives 698.99997f,
     * which rounds to 699, and "20" gives 2000; input that does not parse, null included, falls
     * back to "1".
     */
    private static String convertYuanToFen(String yuan) {
        try {
            String format = "" + Math.round(Float.valueOf(Float.parseFloat(yuan)) * 100);
            if (format.contains(".")) {
                format = format.substring(0, format.indexOf("."));
            }
            return format;
        } catch (Exception e) {
            return "1";
        }
    }

    private static Unit onConnectFailed() {
        ToastUtil.showToast("连接失败");
        return null;
    }

    /**
     * The Integer handed back by ShareLogin picks the branch: 1 accepts the user as VIP at once,
     * any other value starts a WeChat Pay order priced from VipDialog.price in fen. payCallback
     * runs either in the 1 branch or from the callback passed to PayUtil.pay.
     */
    private static void loginAndPay(Activity activity, Runnable payCallback) {

        Function1<? super Integer, Unit> onComplete = new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {

                if (integer == 1) {
                    UserManager.setVip(true);
                    ToastUtil.showToast("欢迎回来，尊敬的特权用户");
                    payCallback.run();
                } else {
                    ToastUtil.showToast("登录成功,正在启用微信支付...");
                    OrderBean orderBean = new OrderBean("女生例假VIP", toPriceFen(VipDialog.price));
                    PayUtil.INSTANCE.pay(activity, orderBean, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            UserManager.setVip(true);
                            // Persists the purchase so that a later queryVip finds a non-empty
                            // vip_content for this user.
                            saveVip(activity);
                            payCallback.run();
                            return null;
                        }
                    });
                }
                return null;
            }
        };
        ShareLogin.INSTANCE.login(activity, SHARE_MEDIA.WEIXIN, onComplete, () -> onConnectFailed());
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onContactQQClicked(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        openQQChat(activity);
    }

    private static void queryVip(Function1<? super Integer, Unit> onComplete) {
        LCQuery<LCObject> vipQuery = new LCQuery<>(VIP_TABLE);
        // Filters by the stored userId; only the first matching row is looked at.
        vipQuery.whereEqualTo(USER_ID_KEY, userId);
        vipQuery.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCObject> list) {
                if (null != list && list.size() > 0) {
                    // Remembering the objectId lets saveVipRecord write to this same row rather
                    // than create another.
                    setVipObjectId(list.get(0).getObjectId());
                    new StringBuilder().append("vip here = ").append(getVipObjectId());
                    String vipContent = list.get(0).getString(VIP_CONTENT_KEY);
                    // A row whose vip_content is empty or missing reports 0, the same as no row;
                    // query errors report 0 too, so callers cannot tell a failed lookup from a
                    // non-VIP user.
                    if (!TextUtils.isEmpty(vipContent)) {
                        onComplete.invoke(1);
                    } else {
                        onComplete.invoke(0);
                    }
                } else {
                    onComplete.invoke(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                onComplete.invoke(0);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private static void openQQChat(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("你还没有安装手机QQ，请先安装");
        }
    }

    //显示充值会员框
    public static void showPayDialog(Activity activity, Runnable payCallback) {
        VipDialog dialog = new VipDialog(activity, () -> loginAndPay(activity, payCallback));
        dialog.show();
    }

    /**
     * An empty or missing uid stops here with a dialog offering QQ contact, and onComplete is not
     * called in that branch; otherwise the lookup runs on the thread pool.
     */
    public static void checkVipStatus(Activity activity, Map<String, String> authInfo, Function1<? super Integer, Unit> onComplete) {
        userId = authInfo.get("uid");
        if (TextUtils.isEmpty(userId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("用户身份未识别，请联系QQ客服咨询");
            builder.setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which));
            builder.setPositiveButton("立即联系", (dialog, which) -> onContactQQClicked(activity, dialog, which));
            builder.show();
        } else {
            ThreadPoolUtils.execute(() -> queryVip(onComplete));
        }
    }

    private static void saveVipRecord(Activity activity) {
        LCObject lantetiaVm = new LCObject(VIP_TABLE);
        // Reuses the objectId from queryVip so the save targets the row found there; vip_content
        // is "vip_" plus the current time, which is never empty.
        lantetiaVm.setObjectId(vipObjectId);
        lantetiaVm.put(USER_ID_KEY, userId);
        String vipContent=  "vip_" + System.currentTimeMillis();
        lantetiaVm.put(VIP_CONTENT_KEY, vipContent);
        // price is stored in yuan as shown in the dialog, not as the fen amount sent to WeChat
        // Pay.
        lantetiaVm.put(PRICE_KEY, VipDialog.price);
        lantetiaVm.put(PACKAGE_KEY, activity.getPackageName());
        lantetiaVm.saveInBackground().subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCObject o) {

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("e = ").append(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
