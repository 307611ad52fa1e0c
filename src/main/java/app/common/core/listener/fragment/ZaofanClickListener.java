package app.common.core.listener.fragment;

import android.view.View;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/**
 * Opens the list of the shown month's days with habit 1 (breakfast). The code is handed on as
 * the dialog's dateTime, for the delete handler.
 */
public class ZaofanClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public ZaofanClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showHabitDialog(1, "吃早饭", R.drawable.habit_zaofan, fragment.zaofanHabits);
    }
}
