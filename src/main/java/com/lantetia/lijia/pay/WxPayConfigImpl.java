package com.lantetia.lijia.pay;

import com.github.wxpay.sdk.IWXPayDomain;
import com.github.wxpay.sdk.WXPayConfig;
import com.lantetia.lijia.R;

import java.io.InputStream;

import selritra.pailuanqi.jisuan.base.App;

public class WxPayConfigImpl extends WXPayConfig {


    @Override
    public String a() {
        return App.getInstance().getString(R.string.wx_app_id);
    }

    @Override
    public String e() {
        return App.getInstance().getString(R.string.wx_api_key);
    }

    @Override
    public String f() {
        return App.getInstance().getString(R.string.mch_id);
    }

    @Override
    public IWXPayDomain j() {
        return new IWXPayDomain() {
            @Override
            public DomainInfo b(WXPayConfig config) {

                return new DomainInfo("api.mch.weixin.qq.com", true);

            }

            @Override
            public void a(String domain, long spendTimeMillis, Exception ex) {

            }
        };
    }

    @Override
    public InputStream b() {
        return null;
    }

    @Override
    public int c() {
        return 8000;
    }

    @Override
    public int d() {
        return 10000;
    }
}
