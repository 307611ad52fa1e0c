/*
 * Click handler that dismisses the dialog it was built with, whatever view it is attached to.
 */
package app.common.core.listener.fragment;

import android.app.Dialog;
import android.view.View;

/** Closes the given dialog. */
public class DialogDismissClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
