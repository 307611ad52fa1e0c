package app.common.core.listener.fragment;

import android.view.View;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/**
 * Opens the list of the shown month's days with habit 4 (exercise). The code is handed on as
 * the dialog's dateTime, for the delete handler.
 */
public class YundongClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public YundongClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showHabitDialog(4, "运动", R.drawable.habit_yundong, fragment.yundongHabits);
    }
}
