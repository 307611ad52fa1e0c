package app.common.core.listener.fragment;

import android.view.View;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/**
 * Opens the list of the shown month's days with habit 2 (fruit). The code is handed on as
 * the dialog's dateTime, for the delete handler.
 */
public class ShuiguoClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public ShuiguoClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showHabitDialog(2, "吃水果", R.drawable.habit_shuiguo, fragment.shuiguoHabits);
    }
}
