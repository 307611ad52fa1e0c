package app.common.core.listener.fragment;

import android.view.View;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/**
 * Opens the list of the shown month's days with habit 5 (bowel movement). The code is handed on as
 * the dialog's dateTime, for the delete handler.
 */
public class BianbianClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public BianbianClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showHabitDialog(5, "拉便便", R.drawable.habit_bianbian, fragment.bianbianHabits);
    }
}
