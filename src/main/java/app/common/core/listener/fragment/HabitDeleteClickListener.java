package app.common.core.listener.fragment;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.core.adapter.SimpleListAdapter;
import selritra.pailuanqi.jisuan.bean.Habit;

/**
 * Removes one day from a habit's list: the habit code (dateTime) is dropped from that day's row,
 * and the row is deleted when no code is left.
 */
public class HabitDeleteClickListener implements View.OnClickListener {
    private final SimpleListAdapter adapter;
    private final List<Habit> habits;
    private final int position;
    private final Object dateTime;

    public HabitDeleteClickListener(SimpleListAdapter adapter, List<Habit> habits, int position, Object dateTime, ListView listView) {
        this.adapter = adapter;
        this.habits = habits;
        this.position = position;
        this.dateTime = dateTime;
    }

    @Override
    public void onClick(View v) {
        Habit habit = habits.get(position);
        List<Integer> codes = new ArrayList<>(habit.getList());
        codes.remove(dateTime);
        if (codes.isEmpty()) {
            habit.delete();
        } else {
            habit.setList(codes);
            habit.updateAll("time = ?", habit.getTime());
        }
        habits.remove(position);
        adapter.notifyDataSetChanged();
    }
}
