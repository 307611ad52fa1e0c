/*
 * On click builds and shows a dialog listing the habit fragment's symptom records, titled with the
 * text the fragment's time label shows.
 */
package app.common.core.listener.fragment;

import android.app.AlertDialog;
import android.view.View;

import app.common.core.list.HabitListAdapter;
import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/** Shows the symptom records of the month the habit screen shows. */
public class HabitTabClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public HabitTabClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A new adapter over the fragment's own symptom list is stored on the fragment, and the
        // dialog below likewise, replacing any earlier ones.
        fragment.adapter = new HabitListAdapter(fragment.getContext(), fragment.symptoms);
        // An empty list gets the no-record message; the confirm button has no listener, so it only
        // closes the dialog.
        fragment.dialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.localTimeText.getText())
                .setAdapter(fragment.adapter, null)
                .setMessage(fragment.symptoms.isEmpty() ? "无记录" : null)
                .setPositiveButton("确定", null)
                .create();
        fragment.dialog.show();
    }
}
