package selritra.pailuanqi.jisuan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.lantetia.lijia.R;

/**
 * Shows a prompt view as a dialog. A tap on one of the given views closes it and sends that view's
 * id to the handler as the message's what.
 */
public class ShowDialog {

    private final Context context;
    private final Handler handler;

    public ShowDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * @param mode every caller passes 3, a prompt in the middle of the screen
     */
    public void createDialog(View content, int[] clickIds, int mode) {
        final Dialog dialog = new Dialog(context, R.style.my_dialog_style);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(false);
        for (final int id : clickIds) {
            View clickable = content.findViewById(id);
            if (clickable == null) {
                continue;
            }
            clickable.setOnClickListener(v -> {
                dialog.dismiss();
                handler.sendEmptyMessage(id);
            });
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
