/*
 * Makes a span of text act as a link that opens a QQ chat through the mqqwpa URI scheme, drawn
 * bold and red; VipDialog attaches it to a phrase in its tips text.
 */
package com.lantetia.lijia.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import selritra.pailuanqi.jisuan.adcommon.util.ToastUtil;

public class ContactClickSpan extends ClickableSpan {
    public Context context;

    public ContactClickSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
            // NEW_TASK is required because context may not be an Activity, and starting an
            // activity from a non-Activity context without it throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("你还没有安装手机QQ，请先安装");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setFakeBoldText(true);
        ds.setColor(Color.RED);
    }
}
