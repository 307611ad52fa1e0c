package app.common.core.listener.fragment;

import android.view.View;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/**
 * Opens the list of the shown month's days with habit 6 (getting up early). The code is handed on as
 * the dialog's dateTime, for the delete handler.
 */
public class ZaoqiClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public ZaoqiClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showHabitDialog(6, "早起", R.drawable.habit_zaoqi, fragment.zaoqiHabits);
    }
}
