/*
 * Tracks seven daily habits as checkboxes. Today's checked set is stored as a list of codes 1–7 in
 * a single Habit row, keyed by a "yyyy-MM-dd" date string. Toggling any box runs checkListener,
 * which rebuilds the whole code list from all boxes and then saves, updates or deletes today's
 * row. It then calls refreshProgress, which rescans one month and shows each habit's count as
 * "n/days" text and as a percentage bar. refreshCheckBoxes reloads today's codes into the boxes
 * with the listener detached, and onResume and onHiddenChanged run both refreshes. showHabitDialog
 * lists one habit's days, with a delete control on each row.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantetia.lijia.R;

import app.common.core.adapter.SimpleListAdapter;
import app.common.core.list.HabitListAdapter;
import app.common.core.listener.fragment.BianbianClickListener;
import app.common.core.listener.fragment.DialogDismissClickListener;
import app.common.core.listener.fragment.HabitDeleteClickListener;
import app.common.core.listener.fragment.HabitNoticeClickListener;
import app.common.core.listener.fragment.HabitTabClickListener;
import app.common.core.listener.fragment.HabitTimeClickListener;
import app.common.core.listener.fragment.HeshuiClickListener;
import app.common.core.listener.fragment.ShuiguoClickListener;
import app.common.core.listener.fragment.YundongClickListener;
import app.common.core.listener.fragment.ZaofanClickListener;
import app.common.core.listener.fragment.ZaoqiClickListener;
import app.common.core.listener.fragment.ZaoshuiClickListener;
import app.common.core.util.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.litepal.crud.DataSupport;

import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.bean.Habit;
import selritra.pailuanqi.jisuan.bean.Symptom;

public class HabitFragment extends BasicFragment {
    //1早饭 2水果 3喝水 4运动 5便便 6早起 7早睡
    public final List<Habit> zaoqiHabits = new ArrayList<>();
    /**
     * Like the list above, each of these lists is refilled by refreshProgress with that month's
     * Habit rows whose list contains the matching code. A single row can sit in several lists at
     * once.
     */
    public final List<Habit> zaofanHabits = new ArrayList<>();
    public final List<Habit> shuiguoHabits = new ArrayList<>();
    public final List<Habit> heshuiHabits = new ArrayList<>();
    public final List<Habit> yundongHabits = new ArrayList<>();
    public final List<Habit> bianbianHabits = new ArrayList<>();
    public final List<Habit> zaoshuiHabits = new ArrayList<>();
    /**
     * Refilled on each refreshProgress with the month's Symptom rows whose content is not empty.
     */
    public final List<Symptom> symptoms = new ArrayList<>();

    /**
     * Set to the current moment in onViewCreated. refreshProgress takes the header month and the
     * number of days from it, but builds each day's date from year and month.
     */
    public Calendar calendar;
    /**
     * Holds a 1-based month as text, because Calendar.MONTH is 0-based and onViewCreated adds 1.
     * refreshProgress subtracts the 1 again before calling Calendar.set.
     */
    public String month;
    public String year;
    public CheckBox zaofanBox;
    public CheckBox bianbianBox;
    public CheckBox shuiguoBox;
    public CheckBox yundongBox;
    public CheckBox heshuiBox;
    public CheckBox zaoqiBox;
    public CheckBox zaoshuiBox;
    public ProgressBar zaofanProgress;
    public ProgressBar shuiguoProgress;
    public ProgressBar heshuiProgress;
    public ProgressBar yundongProgress;
    public ProgressBar bianbianProgress;
    public ProgressBar zaoqiProgress;
    public ProgressBar zaoshuiProgress;
    public HabitListAdapter adapter;
    public AlertDialog dialog;
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    /**
     * Its pattern matches the keys checkListener writes (via toPattern), so the per-day queries in
     * refreshProgress find those rows.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public TextView zaofanProgressText;
    public TextView shuiguoProgressText;
    public TextView heshuiProgressText;
    public TextView yundongProgressText;
    public TextView bianbianProgressText;
    public TextView zaoqiProgressText;
    public TextView zaoshuiProgressText;
    public TextView localTimeText;

    /**
     * Unchecks every box and then checks only the boxes whose codes are in today's Habit row.
     * Every programmatic setChecked runs with the listener detached. Otherwise each change would
     * trigger a toast and make checkListener rewrite or delete today's row partway through the
     * restore.
     */
    public final void refreshCheckBoxes() {
        zaoqiBox.setOnCheckedChangeListener(null);
        zaofanBox.setOnCheckedChangeListener(null);
        shuiguoBox.setOnCheckedChangeListener(null);
        heshuiBox.setOnCheckedChangeListener(null);
        yundongBox.setOnCheckedChangeListener(null);
        bianbianBox.setOnCheckedChangeListener(null);
        zaoshuiBox.setOnCheckedChangeListener(null);
        zaoqiBox.setChecked(false);
        zaofanBox.setChecked(false);
        shuiguoBox.setChecked(false);
        heshuiBox.setChecked(false);
        yundongBox.setChecked(false);
        bianbianBox.setChecked(false);
        zaoshuiBox.setChecked(false);
        zaoqiBox.setOnCheckedChangeListener(checkListener);
        zaofanBox.setOnCheckedChangeListener(checkListener);
        shuiguoBox.setOnCheckedChangeListener(checkListener);
        heshuiBox.setOnCheckedChangeListener(checkListener);
        yundongBox.setOnCheckedChangeListener(checkListener);
        bianbianBox.setOnCheckedChangeListener(checkListener);
        zaoshuiBox.setOnCheckedChangeListener(checkListener);

        // Produces the same "yyyy-MM-dd" key shape that checkListener stores rows under.
        String time = new LocalDate().toString("yyyy-MM-dd");
        Habit habit = DataSupport.where("time = ?", time).findFirst(Habit.class);
        ArrayList<Integer> list = new ArrayList<>();
        // With no row for today, or a row with a null list, every box stays unchecked.
        if (habit != null && habit.getList() != null) {
            list.addAll(habit.getList());
        }
        zaoqiBox.setOnCheckedChangeListener(null);
        zaofanBox.setOnCheckedChangeListener(null);
        shuiguoBox.setOnCheckedChangeListener(null);
        heshuiBox.setOnCheckedChangeListener(null);
        yundongBox.setOnCheckedChangeListener(null);
        bianbianBox.setOnCheckedChangeListener(null);
        zaoshuiBox.setOnCheckedChangeListener(null);
        // Codes outside 1–7 are ignored. For example, a stored [1, 6] checks zaofanBox and
        // zaoqiBox.
        for (Integer item : list) {
            if (item == 1) {
                zaofanBox.setChecked(true);
            } else if (item == 2) {
                shuiguoBox.setChecked(true);
            } else if (item == 3) {
                heshuiBox.setChecked(true);
            } else if (item == 4) {
                yundongBox.setChecked(true);
            } else if (item == 5) {
                bianbianBox.setChecked(true);
            } else if (item == 6) {
                zaoqiBox.setChecked(true);
            } else if (item == 7) {
                zaoshuiBox.setChecked(true);
            }
        }
        // The listener is restored last so that only later user taps are persisted.
        zaoqiBox.setOnCheckedChangeListener(checkListener);
        zaofanBox.setOnCheckedChangeListener(checkListener);
        shuiguoBox.setOnCheckedChangeListener(checkListener);
        heshuiBox.setOnCheckedChangeListener(checkListener);
        yundongBox.setOnCheckedChangeListener(checkListener);
        bianbianBox.setOnCheckedChangeListener(checkListener);
        zaoshuiBox.setOnCheckedChangeListener(checkListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pads the top bar by the status bar height so its content sits below the status bar.
        int statusBar = StatusBarUtil.getStatusBarHeight(getContext());
        view.findViewById(R.id.ll_top_bar).setPadding(0, statusBar, 0, 0);
        calendar = Calendar.getInstance();

        // The year and month are read once, here. They are public fields, so refreshProgress scans
        // whatever month they hold at the moment it runs.
        year = Calendar.getInstance().get(Calendar.YEAR) + "";
        month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
        view.findViewById(R.id.tv_tab1).setOnClickListener(new HabitTabClickListener(HabitFragment.this));

        zaoqiBox = view.findViewById(R.id.cb_zaoqi);
        zaofanBox = view.findViewById(R.id.cb_zaofan);
        shuiguoBox = view.findViewById(R.id.cb_shuiguo);
        heshuiBox = view.findViewById(R.id.cb_heshui);
        yundongBox = view.findViewById(R.id.cb_yundong);
        bianbianBox = view.findViewById(R.id.cb_bianbian);
        zaoshuiBox = view.findViewById(R.id.cb_zaoshui);

        // This attaches before the progress views are looked up. That is harmless because
        // checkListener only fires on a toggle, and a toggle can only happen after this method has
        // finished assigning every view.
        zaoqiBox.setOnCheckedChangeListener(checkListener);
        zaofanBox.setOnCheckedChangeListener(checkListener);
        shuiguoBox.setOnCheckedChangeListener(checkListener);
        heshuiBox.setOnCheckedChangeListener(checkListener);
        yundongBox.setOnCheckedChangeListener(checkListener);
        bianbianBox.setOnCheckedChangeListener(checkListener);
        zaoshuiBox.setOnCheckedChangeListener(checkListener);

        zaoqiProgress = view.findViewById(R.id.pb_zaoqi);
        zaofanProgress = view.findViewById(R.id.pb_zaofan);
        shuiguoProgress = view.findViewById(R.id.pb_shuiguo);
        heshuiProgress = view.findViewById(R.id.pb_heshui);
        yundongProgress = view.findViewById(R.id.pb_yundong);
        bianbianProgress = view.findViewById(R.id.pb_bianbian);
        zaoshuiProgress = view.findViewById(R.id.pb_zaoshui);

        zaoqiProgressText = view.findViewById(R.id.tv_zaoqi_jindu);
        zaofanProgressText = view.findViewById(R.id.tv_zaofan_jindu);
        shuiguoProgressText = view.findViewById(R.id.tv_shuiguo_jindu);
        heshuiProgressText = view.findViewById(R.id.tv_heshui_jindu);
        yundongProgressText = view.findViewById(R.id.tv_yundong_jindu);
        bianbianProgressText = view.findViewById(R.id.tv_bianbian_jindu);
        zaoshuiProgressText = view.findViewById(R.id.tv_zaoshui_jindu);

        localTimeText = view.findViewById(R.id.time_local);
        // Each row below gets its own listener holding this fragment, so each listener can reach
        // the per-habit lists and showHabitDialog.
        view.findViewById(R.id.ll_check_time).setOnClickListener(new HabitTimeClickListener(HabitFragment.this));


        view.findViewById(R.id.cl_zaofan).setOnClickListener(new ZaofanClickListener(HabitFragment.this));
        view.findViewById(R.id.cl_shuiguo).setOnClickListener(new ShuiguoClickListener(HabitFragment.this));
        view.findViewById(R.id.cl_heshui).setOnClickListener(new HeshuiClickListener(HabitFragment.this));
        view.findViewById(R.id.cl_yundong).setOnClickListener(new YundongClickListener(HabitFragment.this));
        view.findViewById(R.id.cl_bianbian).setOnClickListener(new BianbianClickListener(HabitFragment.this));
        view.findViewById(R.id.cl_zaoqi).setOnClickListener(new ZaoqiClickListener(HabitFragment.this));
        view.findViewById(R.id.cl_zaoshui).setOnClickListener(new ZaoshuiClickListener(HabitFragment.this));
    }

    /**
     * Shared by all seven boxes. It shows a toast naming the habit only when a box becomes
     * checked, then recomputes the full set from every box rather than from just the one that
     * changed, so the stored row always mirrors the whole panel.
     */
    public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == zaoqiBox.getId()) {
                if (zaoqiBox.isChecked()) {
                    Toast.makeText(getContext(), "早起", Toast.LENGTH_SHORT).show();
                }
            }
            if (buttonView.getId() == zaofanBox.getId()) {
                if (zaofanBox.isChecked()) {
                    Toast.makeText(getContext(), "吃早饭", Toast.LENGTH_SHORT).show();
                }
            }
            if (buttonView.getId() == shuiguoBox.getId()) {
                if (shuiguoBox.isChecked()) {
                    Toast.makeText(getContext(), "吃水果", Toast.LENGTH_SHORT).show();
                }
            }
            if (buttonView.getId() == heshuiBox.getId()) {
                if (heshuiBox.isChecked()) {
                    Toast.makeText(getContext(), "喝水", Toast.LENGTH_SHORT).show();
                }
            }
            if (buttonView.getId() == yundongBox.getId()) {
                if (yundongBox.isChecked()) {
                    Toast.makeText(getContext(), "运动", Toast.LENGTH_SHORT).show();
                }
            }
            if (buttonView.getId() == bianbianBox.getId()) {
                if (bianbianBox.isChecked()) {
                    Toast.makeText(getContext(), "拉便便", Toast.LENGTH_SHORT).show();
                }
            }
            if (buttonView.getId() == zaoshuiBox.getId()) {
                if (zaoshuiBox.isChecked()) {
                    Toast.makeText(getContext(), "早睡", Toast.LENGTH_SHORT).show();
                }
            }
            // Codes are added in ascending order. With zaofanBox and zaoqiBox checked, the stored
            // list is [1, 6].
            ArrayList<Integer> each = new ArrayList<>();
            if (zaofanBox.isChecked()) {
                each.add(1);
            }
            if (shuiguoBox.isChecked()) {
                each.add(2);
            }
            if (heshuiBox.isChecked()) {
                each.add(3);
            }
            if (yundongBox.isChecked()) {
                each.add(4);
            }
            if (bianbianBox.isChecked()) {
                each.add(5);
            }
            if (zaoqiBox.isChecked()) {
                each.add(6);
            }
            if (zaoshuiBox.isChecked()) {
                each.add(7);
            }

            // Uses dateFormat's pattern, so the key matches the one refreshCheckBoxes and
            // refreshProgress query with.
            String time = new LocalDate().toString(dateFormat.toPattern());
            Habit habit = DataSupport.where("time = ?", time).findFirst(Habit.class);
            // Unchecking the last box deletes today's row instead of saving an empty list.
            // refreshCheckBoxes then finds no row and leaves everything unchecked.
            if (each.isEmpty()) {
                if (habit != null) {
                    habit.delete();
                }
            } else {
                if (habit == null) {
                    habit = new Habit();
                    habit.setList(each);
                    habit.setTime(time);
                    habit.save();
                } else {
                    // updateAll writes to every row matching today's date, so any duplicate rows
                    // for the day all receive the new list.
                    habit.setTime(time);
                    habit.setList(each);
                    habit.updateAll("time = ?", time);
                }
            }
            // Recounts the month immediately, so the bars and counts reflect this toggle.
            refreshProgress();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is only inflated here; the views are looked up in onViewCreated, which runs
        // after this method returns.
        return inflater.inflate(R.layout.fragment_xiguan, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched with show/hide does not get onResume, so its state is reloaded here
        // when it becomes visible again.
        if (!hidden) {
            refreshCheckBoxes();
            refreshProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCheckBoxes();
        refreshProgress();
    }

    /**
     * Walks every day of the month from the last day down to the first. For each day it queries
     * the Symptom row and the Habit row by date string, and files the habit row into each per-code
     * list whose code it contains. It then writes the counts and percentages.
     */
    public final void refreshProgress() {
        localTimeText.setText(monthFormat.format(calendar.getTime()));
        // getActualMaximum gives the real length of the calendar's month (28 to 31). That is both
        // the loop bound and the denominator below, so it is never zero.
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        zaoqiHabits.clear();
        zaofanHabits.clear();
        shuiguoHabits.clear();
        heshuiHabits.clear();
        yundongHabits.clear();
        bianbianHabits.clear();
        zaoshuiHabits.clear();
        symptoms.clear();
        // Counting down leaves each list ordered from the latest day to the earliest, and
        // showHabitDialog shows the rows in that order.
        for (int i = maxDay; i > 0; i--) {
            // A fresh Calendar is used for each day, and only year, month and day are set. For
            // example, month "3" with i = 5 becomes month index 2, day 5, which is then formatted
            // with dateFormat.
            Calendar tempForSymptom = Calendar.getInstance();
            tempForSymptom.set(Integer.parseInt(year), Integer.parseInt(month) - 1, i);
            Date timeTemp = tempForSymptom.getTime();
            String timeString = dateFormat.format(timeTemp);
            Symptom symptom = DataSupport.where("dateString = ?", timeString).findFirst(Symptom.class);
            if (symptom != null && !TextUtils.isEmpty(symptom.getContent())) {
                symptoms.add(symptom);
            }
            Habit habit = DataSupport.where("time = ?", timeString).findFirst(Habit.class);
            if (habit != null) {
                if (habit.getList().contains(1)) {
                    zaofanHabits.add(habit);
                }
                if (habit.getList().contains(2)) {
                    shuiguoHabits.add(habit);
                }
                if (habit.getList().contains(3)) {
                    heshuiHabits.add(habit);
                }
                if (habit.getList().contains(4)) {
                    yundongHabits.add(habit);
                }
                if (habit.getList().contains(5)) {
                    bianbianHabits.add(habit);
                }
                if (habit.getList().contains(6)) {
                    zaoqiHabits.add(habit);
                }
                if (habit.getList().contains(7)) {
                    zaoshuiHabits.add(habit);
                }
            }
        }
        // Shows the count over the month length, for example "12/30".
        zaoqiProgressText.setText(String.format(Locale.getDefault(), "%d/%d", zaoqiHabits.size(), maxDay));
        zaofanProgressText.setText(String.format(Locale.getDefault(), "%d/%d", zaofanHabits.size(), maxDay));
        shuiguoProgressText.setText(String.format(Locale.getDefault(), "%d/%d", shuiguoHabits.size(), maxDay));
        heshuiProgressText.setText(String.format(Locale.getDefault(), "%d/%d", heshuiHabits.size(), maxDay));
        yundongProgressText.setText(String.format(Locale.getDefault(), "%d/%d", yundongHabits.size(), maxDay));
        bianbianProgressText.setText(String.format(Locale.getDefault(), "%d/%d", bianbianHabits.size(), maxDay));
        zaoshuiProgressText.setText(String.format(Locale.getDefault(), "%d/%d", zaoshuiHabits.size(), maxDay));

        // Multiplying before dividing keeps small counts from truncating to zero. For example, 7
        // of 30 days gives 700 / 30 = 23 under integer division.
        zaoqiProgress.setProgress(zaoqiHabits.size() * 100 / maxDay);
        zaofanProgress.setProgress(zaofanHabits.size() * 100 / maxDay);
        shuiguoProgress.setProgress(shuiguoHabits.size() * 100 / maxDay);
        heshuiProgress.setProgress(heshuiHabits.size() * 100 / maxDay);
        yundongProgress.setProgress(yundongHabits.size() * 100 / maxDay);
        bianbianProgress.setProgress(bianbianHabits.size() * 100 / maxDay);
        zaoshuiProgress.setProgress(zaoshuiHabits.size() * 100 / maxDay);
    }

    /**
     * Builds a cancelable dialog that lists the given habits, one row per day, with the same icon
     * on every row and the row's date as its text. dateTime is not read here; it is only passed on
     * to each row's delete listener.
     */
    public final void showHabitDialog(Object dateTime, String title, int iconResId, final List<Habit> habits) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_xiguan_info_view, null);
        Dialog bottomDialog = new Dialog(getContext(), R.style.my_dialog_style);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true); // 点击周边消失
        bottomDialog.setContentView(dialogView);

        // The OK button dismisses the dialog.
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new DialogDismissClickListener(bottomDialog));
        dialogView.findViewById(R.id.tv_right_notice).setOnClickListener(new HabitNoticeClickListener(HabitFragment.this));
        TextView title_tv = dialogView.findViewById(R.id.tv_title);
        title_tv.setText(title);

        ListView listView = dialogView.findViewById(R.id.lv_xiguan);
        // The adapter reads the habits list directly rather than a snapshot, so items removed from
        // that list disappear once the adapter is refreshed.
        SimpleListAdapter adapter = new SimpleListAdapter() {
            @Override
            public int getCount() {
                return habits.size();
            }

            @Override
            public Object getItem(int position) {
                return habits.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled convertView is reused as is. Every field is rebound on each call, so
                // a reused row never shows another day's data.
                if (convertView == null) {
                    convertView = LayoutInflater.from(HabitFragment.this.getContext()).inflate(R.layout.item_xiguan_item, null);
                }
                ImageView title_iv = convertView.findViewById(R.id.iv_title);
                TextView title_tv = convertView.findViewById(R.id.tv_time);
                title_iv.setImageResource(iconResId);
                title_tv.setText(habits.get(position).getTime());
                View deleteView = convertView.findViewById(R.id.delete);
                // A new delete listener is created on each bind. It holds this adapter, the shared
                // list, the row's position at bind time and the list view, so its position stays
                // correct until the row is bound again.
                deleteView.setOnClickListener(new HabitDeleteClickListener(this,
                        habits,
                        position,
                        dateTime,
                        listView));
                return convertView;
            }
        };
        // The adapter must be set before show so the list has its rows when the dialog first
        // appears.
        listView.setAdapter(adapter);
        bottomDialog.show();
    }
}
