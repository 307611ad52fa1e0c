/*
 * Lets the user pick a past or current date on three linked year, month and day pickers and
 * returns it as a yyyy-MM-dd string. initView, run from onActivityCreated, fills the pickers with
 * the last 50 years and with months and days no later than today, then registers this fragment as
 * their listener. onValueChange rebuilds the month list when the year moves and the day list when
 * the year or month moves. It keeps the current choice when it still fits and otherwise falls back
 * to the last entry. The pickers and positions are static, so getNewDateDatas can read them
 * without an instance.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantetia.lijia.R;

import java.util.Calendar;

import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.view.NumberPickerView;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoadSetOneFragment extends BasicFragment implements NumberPickerView.OnValueChangeListener {
    /**
     * Static, so getNewDateDatas reads the pickers of the most recently initialised instance. It
     * must not be called before initView has run, nor after that instance's view is destroyed.
     */
    private static NumberPickerView yearPv;
    private static NumberPickerView monthPv;
    private static NumberPickerView dayPv;

    /**
     * Picker positions tracked by onValueChange and passed to getCurrentValue when each picker is
     * read.
     */
    private static int yearPosiiton;
    private static int monthPosition;
    private static int dayPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loadset, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();

    }

    @Override
    public String getDateDatas() {
        // Months and days below 10 get a leading zero, so year 2024, month 3 and day 7 yield
        // 2024-03-07.
        String mLasttime = monthPv.getCurrentValue(monthPosition);
        if (Integer.parseInt(mLasttime) < 10) {
            mLasttime = "0" + monthPv.getCurrentValue(monthPosition);
        } else {
            mLasttime = monthPv.getCurrentValue(monthPosition);
        }

        String dayTime = dayPv.getCurrentValue(dayPosition);
        if (Integer.parseInt(dayTime) < 10) {
            dayTime = "0" + dayPv.getCurrentValue(dayPosition);
        } else {
            dayTime = dayPv.getCurrentValue(dayPosition);
        }

        String date = yearPv.getCurrentValue(yearPosiiton) + "-" + mLasttime + "-" + dayTime;

        return date;
    }

    /**
     * Static counterpart of getDateDatas. It reads the same static pickers and positions and
     * returns the same format.
     */
    public static String getNewDateDatas() {


        String mLasttime = monthPv.getCurrentValue(monthPosition);
        if (Integer.parseInt(mLasttime) < 10) {
            mLasttime = "0" + monthPv.getCurrentValue(monthPosition);
        } else {
            mLasttime = monthPv.getCurrentValue(monthPosition);
        }

        String dayTime = dayPv.getCurrentValue(dayPosition);
        if (Integer.parseInt(dayTime) < 10) {
            dayTime = "0" + dayPv.getCurrentValue(dayPosition);
        } else {
            dayTime = dayPv.getCurrentValue(dayPosition);
        }

        String date = yearPv.getCurrentValue(yearPosiiton) + "-" + mLasttime + "-" + dayTime;

        return date;
    }
    private void initView() {
        yearPv = findViewById(R.id.picker_year);
        monthPv = findViewById(R.id.picker_month);
        dayPv = findViewById(R.id.picker_day);
        //设置年份初始值
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so in April month is 3. The month list below then runs 1
        // to 4 and index 3 is picked.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //最近50年，最后一项为今年
        String[] yearString = new String[50];
        // Fills from the end backwards. With a current year of 2024 the array runs 1975 to 2024,
        // so index 49 is this year.
        for (int i = 0; i < 50; i++) {
            yearString[50 - 1 - i] = String.valueOf(year--);
        }
        //动态显示年份
        yearPv.refreshByNewDisplayedValues(yearString);
        yearPv.setPickedIndexRelativeToRaw(49);
        yearPosiiton = 49;
        String[] monthString = new String[month + 1];
        for (int i = 0; i < month + 1; i++) {
            monthString[i] = String.valueOf(i + 1);
        }
        monthPv.refreshByNewDisplayedValues(monthString);
        monthPv.setPickedIndexRelativeToRaw(month);

        monthPosition = month;
        // dayPosition starts as the day of month, but initDaySetting(true) resets it to the last
        // index, which is today.
        dayPosition = day;
        initDaySetting(true);

        yearPv.setOnValueChangedListener(this);
        monthPv.setOnValueChangedListener(this);
        dayPv.setOnValueChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets go of this view tree's pickers, unless a newer instance holds the fields by now.
        if (yearPv == findViewById(R.id.picker_year)) {
            yearPv = null;
            monthPv = null;
            dayPv = null;
        }
    }

    //设置天初始值
    private void initDaySetting(boolean isFristIn) {

        // The month passed on is zero-based, as Calendar expects. For the current month the list
        // stops at today's day; otherwise it covers the whole month.
        int dayCount = getDaysOfMonth(Integer.parseInt(yearPv.getCurrentValue(yearPosiiton)),
                Integer.parseInt(monthPv.getCurrentValue(monthPosition)) - 1);
        String[] dayString;
        if (isCurrentMonth(Integer.parseInt(yearPv.getCurrentValue(yearPosiiton)),
                Integer.parseInt(monthPv.getCurrentValue(monthPosition)) - 1)) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            dayString = new String[day];
        } else {
            dayString = new String[dayCount];
        }
        for (int i = 0; i < dayString.length; i++) {
            dayString[i] = String.valueOf(i + 1);
        }

        // The old value is read before the refresh replaces the list. On first entry, or when the
        // old day no longer exists (for example 31 after a switch to a 30-day month), the last day
        // is picked and dayPosition follows it. Otherwise the same day number is picked again.
        String currentValue = dayPv.getCurrentValue(dayPosition);
        dayPv.refreshByNewDisplayedValues(dayString);
        if (dayString.length >= Integer.parseInt(currentValue) && !isFristIn) {

            dayPv.setPickedIndexRelativeToRaw(Integer.parseInt(currentValue) - 1);
        } else {
            dayPosition = dayString.length - 1;
            dayPv.setPickedIndexRelativeToRaw(dayString.length - 1);
        }
    }

    private boolean isCurrentMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();

        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month;

    }


    /**
     * month is zero-based. getActualMaximum gives 29 for (2024, 1) and 28 for (2023, 1).
     */
    public int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1, 0, 0, 0);
        int days = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
        return days;
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // An earlier year offers all 12 months. The current year, which ends the list, offers only
        // the months up to the current one.
        if (picker == yearPv) {
            yearPosiiton = newVal;
            String[] yearString = picker.getDisplayedValues();
            int year = Integer.parseInt(yearString[newVal]);
            Calendar calendar = Calendar.getInstance();
            int yearCalendar = calendar.get(Calendar.YEAR);
            String[] monthString;
            if (yearCalendar > year) {
                monthString = new String[12];
            } else {
                int month = calendar.get(Calendar.MONTH);
                monthString = new String[month + 1];
            }
            for (int i = 0; i < monthString.length; i++) {
                monthString[i] = String.valueOf(i + 1);
            }
            // The month number is kept if it still exists; otherwise the last month is picked. For
            // example, moving from month 9 of last year to this year in April picks month 4. The
            // day list is then rebuilt for the new year and month.
            String currentValue = monthPv.getCurrentValue(monthPosition);
            monthPv.refreshByNewDisplayedValues(monthString);
            if (monthString.length >= Integer.parseInt(currentValue)) {
                monthPv.setPickedIndexRelativeToRaw(Integer.parseInt(currentValue) - 1);
            } else {
                monthPv.setPickedIndexRelativeToRaw(monthString.length - 1);
                monthPosition = monthString.length - 1;
            }
            initDaySetting(false);
        } else {
            if (picker == monthPv) {
                monthPosition = newVal;
                picker.getDisplayedValues();
                initDaySetting(false);
            } else {
                // A day change needs no rebuild; only the position is recorded.
                dayPosition = newVal;
            }
        }
    }
}
