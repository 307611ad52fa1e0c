package app.common.core.listener.fragment;

import android.view.View;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/**
 * Opens the list of the shown month's days with habit 3 (drinking water). The code is handed on as
 * the dialog's dateTime, for the delete handler.
 */
public class HeshuiClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public HeshuiClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showHabitDialog(3, "喝水", R.drawable.habit_heshui, fragment.heshuiHabits);
    }
}
