package app.common.core.listener.fragment;

import android.view.View;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/**
 * Opens the list of the shown month's days with habit 7 (going to bed early). The code is handed on as
 * the dialog's dateTime, for the delete handler.
 */
public class ZaoshuiClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public ZaoshuiClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showHabitDialog(7, "早睡", R.drawable.habit_zaoshui, fragment.zaoshuiHabits);
    }
}
