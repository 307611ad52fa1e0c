/*
 * Receives WeChat Pay results: WeChat launches this activity with an intent, which IWXAPI parses
 * and hands back to onResp. A success is passed to PayUtil.onPaySuccess, while cancel, error and
 * other codes show a toast and close the activity.
 */
package com.lantetia.lijia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lantetia.lijia.R;
import com.lantetia.wheelsurf.PayUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import selritra.pailuanqi.jisuan.adcommon.util.ToastUtil;

/**
 * 微信支付回调activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent() in step with the newest result when the activity is reused
		// rather than recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        new StringBuilder().append("onPayFinish, errCode = ").append(resp.errCode);

        // Only pay responses are handled: errCode 0 is success, -2 is a user cancel and -1 is an
        // error, matching the toasts below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:
                    PayUtil.INSTANCE.onPaySuccess(WXPayEntryActivity.this);
                    break;
                case -2:
                    ToastUtil.showToast("支付已取消");
                    finish();
                    break;
                case -1:
                    ToastUtil.showToast("支付异常");
                    finish();
                    break;
                default:
                    ToastUtil.showToast("支付失败");
                    finish();
                    break;
            }
        }
    }
}
