/*
 * Stand-in for the XPopup library (not served): the loading popup that PayUtil shows while the
 * WeChat Pay order is placed, with the members PayUtil calls.
 */
package com.lxj.xpopup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dismissOnBack = true;
        private boolean dismissOnOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean dismissOnBack) {
            this.dismissOnBack = dismissOnBack;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismissOnOutside) {
            this.dismissOnOutside = dismissOnOutside;
            return this;
        }

        public LoadingPopup asLoading() {
            return new LoadingPopup(context, dismissOnBack, dismissOnOutside);
        }
    }

    public static class LoadingPopup {
        private final Dialog dialog;
        private final TextView text;

        LoadingPopup(Context context, boolean dismissOnBack, boolean dismissOnOutside) {
            dialog = new Dialog(context);
            dialog.setCancelable(dismissOnBack);
            dialog.setCanceledOnTouchOutside(dismissOnOutside);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(context));
            text = new TextView(context);
            text.setPadding(pad, 0, 0, 0);
            layout.addView(text);
            dialog.setContentView(layout);
        }

        public LoadingPopup setTitle(String title) {
            text.setText(title);
            return this;
        }

        public LoadingPopup show() {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return this;
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
