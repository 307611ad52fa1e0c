/*
 * Shows the VIP purchase dialog: each show() inflates pay_dialog, puts the price into the title,
 * adjusts the description by ad mode, turns a phrase in the tips into a QQ contact link, and
 * stretches the window to full width. The close button only dismisses. The confirm button runs the
 * OnConfirmListener, which VipManager uses to start login and payment, then dismisses. price and
 * adMode are static and shared with VipManager, which reads price for the order amount and for the
 * saved record.
 */
package com.lantetia.lijia.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantetia.lijia.R;

public class VipDialog extends Dialog implements View.OnClickListener {
    /**
     * Price in yuan as a decimal string; VipManager converts it to fen, e.g. "20" becomes "2000".
     */
    public static String price = "20";
    public static String adMode = "ad";
    private OnConfirmListener listener;
    private View contentView;
    private Context context;

    public VipDialog(Context context, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }

    /**
     * True only for a non-empty value other than "ad"; with the default "ad" or an empty string,
     * the layout's own description stays and is only enlarged.
     */
    public static boolean isAdFree() {
        return !adMode.isEmpty() && !adMode.equals("ad");
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_ok:
                listener.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated anew on every show(), so the text and spans set below never carry
        // over from an earlier show.
        contentView = inflater.inflate(R.layout.pay_dialog, null);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        contentView.findViewById(R.id.tv_ok).setOnClickListener(this);
        TextView tvTitle = contentView.findViewById(R.id.title);
        // Replaces the literal 6.99 in the layout's title text with price; a title that lacks 6.99
        // is left unchanged.
        tvTitle.setText(tvTitle.getText().toString().replace("6.99", price));
        TextView tvDesc = contentView.findViewById(R.id.desc);
        if (isAdFree()) {
            tvDesc.setText("本应用无广告，仅数据备份收费");
        } else {
            tvDesc.setTextSize(18);
        }

        TextView tvTips = contentView.findViewById(R.id.tips);
        try {
            SpannableString spannableString = new SpannableString(tvTips.getText());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            ContactClickSpan contactClickSpan = new ContactClickSpan(context);
            // If the tips text lacks the phrase, start is -1 and setSpan throws, so the catch
            // leaves the tips as plain text; end = start + 4 covers the phrase's four characters.
            int start = tvTips.getText().toString().indexOf("点击这里");
            int end = start + 4;
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(contactClickSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTips.setText(spannableString);
            // LinkMovementMethod routes taps to the ClickableSpan; without it
            // ContactClickSpan.onClick would not fire.
            tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setContentView(contentView);
        // A transparent window background lets only the inflated layout's drawing show instead of
        // the default dialog background.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
