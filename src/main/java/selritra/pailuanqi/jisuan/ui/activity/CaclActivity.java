/*
 * Collects a longest cycle, a shortest cycle and a start date through three bottom dialogs, then
 * computes a date range and opens RewardActivity with it. Each dialog is built on first open and
 * reused. Wheel callbacks write pending values (maxPicked, minPicked and the date picker
 * positions), and each dialog's yes button commits them and sets a chosen flag. The start button
 * needs all three flags, then shifts the chosen date by min - 18 days for the range start and by
 * max - 11 days for its end. The date wheels cover the 50 years ending this year and stop at
 * today.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lantetia.lijia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;
import selritra.pailuanqi.jisuan.utils.ToastUtils;
import selritra.pailuanqi.jisuan.view.NumberPickerView;

public class CaclActivity extends BasicActivity {

    /**
     * Holds cycle lengths "20" to "99". Index i shows i + 20, so the default max cycleLengths[15]
     * is 35 and the default min cycleLengths[8] is 28.
     */
    private final String[] cycleLengths = new String[80];
    private TextView maxCycleView, minCycleView, dateView;
    private TextView start;
    /**
     * Committed values that the start button reads; checkDate is the confirmed date as yyyy-MM-dd
     * from getDateDatas.
     */
    private String maxNumber, minNumber, checkDate;
    /**
     * Values the wheels currently show; they become maxNumber and minNumber only when yes accepts
     * them.
     */
    private String maxPicked, minPicked;
    /**
     * Created on first open and kept, so each wheel reopens where it was left.
     */
    private Dialog dialogNumber;
    private Dialog dialogCycle;
    /**
     * Set by the yes buttons; the start button refuses to go on until all three are true.
     */
    private boolean maxChosen = false, minChosen = false, dateChosen = false;
    private Dialog dialogDate;
    private NumberPickerView yearPv;
    private NumberPickerView monthPv;
    private NumberPickerView dayPv;
    /**
     * Indexes into each date picker's displayed values, kept in step by onDateValueChangeListener
     * and read by initDaySetting and getDateDatas.
     */
    private int yearPosiiton;
    private int monthPosition;
    private int dayPosition;

    /**
     * 传入指定日期格式的时间，根据需要的时间增加对于天数。获取增加后的时间
     *
     * @param dateStr 开始时间
     * @param days    增加天数
     * @return 增加天数后的时间
     */
    public static String getDateStr(String dateStr, long days) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date startTime = null;
        try {
            startTime = df.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Adds calendar days, so a clock change in between does not shift the date. Negative days
        // move the date backwards.
        Date afterDate = LocalDate.fromDateFields(startTime).plusDays((int) days).toDate();
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(afterDate);
    }

    /**
     * Rebuilds the day wheel for the picked year and month: it lists every day of that month, or
     * only up to today's day-of-month when the month is the current one, so no future day can be
     * picked. The earlier day is kept if it still fits (not on first load); otherwise the last day
     * is picked and dayPosition is set to it. Example: day 31 picked, then a 28-day month is
     * chosen, so 31 > 28 and index 27 (day 28) is picked.
     */
    private void initDaySetting(boolean isFirstLoad) {
        // The wheel shows months 1 to 12, but getDaysOfMonth and isCurrentMonth take 0-based
        // Calendar months, hence the - 1.
        int maxNum = getDaysOfMonth(Integer.parseInt(yearPv.getCurrentValue(yearPosiiton)),
                Integer.parseInt(monthPv.getCurrentValue(monthPosition)) - 1);
        String[] dayArray = null;
        if (isCurrentMonth(Integer.parseInt(yearPv.getCurrentValue(yearPosiiton)),
                Integer.parseInt(monthPv.getCurrentValue(monthPosition)) - 1)) {
            dayArray = new String[Calendar.getInstance().get(Calendar.DAY_OF_MONTH)];
        } else {
            dayArray = new String[maxNum];
        }
        for (int i = 0; i < dayArray.length; i++) {
            dayArray[i] = String.valueOf(i + 1);
        }
        // Read before the refresh because the refresh replaces the values that dayPosition points
        // into.
        String currentDay = dayPv.getCurrentValue(dayPosition);
        dayPv.refreshByNewDisplayedValues(dayArray);
        if (dayArray.length >= Integer.parseInt(currentDay) && !isFirstLoad) {
            // dayPosition stays unchanged here because both arrays hold 1..n, so the same index
            // names the same day.
            dayPv.setPickedIndexRelativeToRaw(Integer.parseInt(currentDay) - 1);
        } else {
            dayPosition = dayArray.length - 1;
            dayPv.setPickedIndexRelativeToRaw(dayArray.length - 1);
        }
    }

    private void initView() {
        // Fills 80 entries, "20" up to "99".
        for (int i = 0; i < cycleLengths.length; i++) {
            cycleLengths[i] = String.valueOf(i + 20);
        }
        // The defaults 35 and 28 match the wheel start indexes 15 and 8 set in the dialogs, so yes
        // without scrolling confirms the shown value.
        maxNumber = cycleLengths[15];
        minNumber = cycleLengths[8];
        maxPicked = maxNumber;
        minPicked = minNumber;


        //最长周期
        maxCycleView = findViewById(R.id.ss1);
        //最短周期
        minCycleView = findViewById(R.id.ss2);
        //开始日期
        dateView = findViewById(R.id.ss3);

        start = findViewById(R.id.start);

        maxCycleView.setOnClickListener(v -> showCheckMaxDialog());
        minCycleView.setOnClickListener(v -> showCheckMinDialog());
        dateView.setOnClickListener(v -> showCheckDateDialog());
        // Checks max, then min, then date, and shows a toast for the first one missing.
        start.setOnClickListener(v -> {
            if (!maxChosen) {
                Toast.makeText(CaclActivity.this, "请选择最长周期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!minChosen) {
                Toast.makeText(CaclActivity.this, "请选择最短周期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!dateChosen) {
                Toast.makeText(CaclActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // With min 28 and max 35, baifenbi is 10 and fertileDays is 35 - 11 - 10 = 14. So
                // fertileStart is 10 days after the start date and fertileEnd is 24 days after it,
                // which is max - 11 in total.
                int baifenbi = Integer.parseInt(minNumber) - 18;
                int fertileDays = Integer.parseInt(maxNumber) - 11 - baifenbi;
                String fertileStart = getDateStr(checkDate, baifenbi);
                String fertileEnd = getDateStr(fertileStart, fertileDays);
                Intent intent = new Intent(CaclActivity.this, RewardActivity.class);
                intent.putExtra("s1", fertileStart);
                intent.putExtra("s2", fertileEnd);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showShortAsync("异常错误");
            }
        });

        // With null, each view's own layout text is styled.
        setSpan(maxCycleView, null);
        setSpan(minCycleView, null);
        setSpan(dateView, null);
    }

    /**
     * month is a 0-based Calendar month.
     */
    private boolean isCurrentMonth(int year, int month) {
        Calendar instance = Calendar.getInstance();
        return instance.get(Calendar.YEAR) == year && instance.get(Calendar.MONTH) == month;
    }

    /**
     * Styles the text from its first space through its last space in dark gray, underlined and
     * bold. The text needs at least one space, because both span bounds come from space positions.
     * Example: for "...是  35  天" the span covers "  35  ".
     */
    private void setSpan(TextView tv, String text) {
        String chars = text == null ? tv.getText().toString() : text;
        int i1 = chars.indexOf(" ");
        int i2 = chars.lastIndexOf(" ");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#333333"));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        SpannableString ss = new SpannableString(chars);

        StyleSpan span2 = new StyleSpan(Typeface.BOLD);

        ss.setSpan(span, i1, i2 + 1, 0);
        ss.setSpan(underlineSpan, i1, i2 + 1, 0);
        ss.setSpan(span2, i1, i2 + 1, 0);
        tv.setText(ss);
    }

    /**
     * Keeps the old text up to and including the first "是" and appends the value padded with two
     * spaces and "天". The padding spaces become setSpan's bounds. If "是" is absent, indexOf gives
     * -1, end is 0 and only the padded value remains.
     */
    private void setText(TextView tv, String s) {
        String s1 = "  " + s + "  天";
        int end = tv.getText().toString().indexOf("是") + 1;
        setSpan(tv, tv.getText().toString().substring(0, end) + s1);
    }

    /**
     * Same as setText, but with single spaces and no unit; used for the date.
     */
    private void setText2(TextView tv, String s) {
        String s1 = " " + s + " ";
        int end = tv.getText().toString().indexOf("是") + 1;
        setSpan(tv, tv.getText().toString().substring(0, end) + s1);
    }

    private void showCheckDateDialog() {
        if (dialogDate == null) {
            dialogDate = new Dialog(this, R.style.my_dialog_style);
            final View view = getLayoutInflater().inflate(R.layout.layout_check_date_view, null);
            view.findViewById(R.id.cancel).setOnClickListener(v -> dialogDate.dismiss());
            // Commits the date from the wheels' current positions and marks it chosen.
            view.findViewById(R.id.yes).setOnClickListener(v -> {
                dialogDate.dismiss();
                String dateDatas = getDateDatas();
                checkDate = dateDatas;
                dateChosen = true;
                setText2(dateView, dateDatas);
            });
            yearPv = view.findViewById(R.id.picker_year);
            monthPv = view.findViewById(R.id.picker_month);
            dayPv = view.findViewById(R.id.picker_day);

            Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR);
            int mounth = instance.get(Calendar.MONTH);
            int day = instance.get(Calendar.DAY_OF_MONTH);
            // Index 0 holds the year 49 years ago and index 49 the current year, so the picker
            // starts on this year.
            String[] yearArray = new String[50];
            for (int i = 0; i < 50; i++) {
                yearArray[49 - i] = String.valueOf(year);
                year--;
            }
            yearPv.refreshByNewDisplayedValues(yearArray);
            yearPv.setPickedIndexRelativeToRaw(49);
            yearPosiiton = 49;

            // The dialog starts on the current year, so only months up to the current one are
            // offered.
            String[] monthArray = new String[mounth + 1];
            for (int i = 0; i < monthArray.length; i++) {
                monthArray[i] = String.valueOf(i + 1);
            }
            monthPv.refreshByNewDisplayedValues(monthArray);
            monthPv.setPickedIndexRelativeToRaw(mounth);
            monthPosition = mounth;
            dayPosition = day;


            // With isFirstLoad true, the day wheel ends on its last entry, which is today because
            // the current month is picked. dayPosition is then reset to that index, replacing the
            // value set just above.
            initDaySetting(true);

            // One shared listener serves all three pickers and tells them apart by reference.
            yearPv.setOnValueChangedListener(onDateValueChangeListener);
            monthPv.setOnValueChangedListener(onDateValueChangeListener);
            dayPv.setOnValueChangedListener(onDateValueChangeListener);


            dialogDate.setContentView(view);
            Window window = dialogDate.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogDate.show();
    }

    /**
     * A year change rebuilds the month list (12 months for a past year, up to the current month
     * for this year), keeps the picked month if it still exists or else picks the last one, then
     * rebuilds the days. A month change only rebuilds the days. Example: month 11 picked in a past
     * year, then this year is chosen while the Calendar month is 4, so 5 months are listed, 11 >
     * 5, and index 4 (month 5) is picked.
     */
    private final NumberPickerView.OnValueChangeListener onDateValueChangeListener = new NumberPickerView.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
            if (picker == yearPv) {
                yearPosiiton = newVal;
                String[] displayedValues = picker.getDisplayedValues();
                int currentYear = Integer.parseInt(displayedValues[newVal]);
                String[] monthArray = null;// 创建含1-12月的数组
                if (Calendar.getInstance().get(Calendar.YEAR) > currentYear) {
                    monthArray = new String[12];
                } else { // 这是当前年
                    monthArray = new String[Calendar.getInstance().get(Calendar.MONTH) + 1];
                }
                for (int i = 0; i < monthArray.length; i++) {
                    monthArray[i] = String.valueOf(i + 1);
                }
                String currentMonth = monthPv.getCurrentValue(monthPosition);
                monthPv.refreshByNewDisplayedValues(monthArray);

                // In the keep branch monthPosition needs no update, because values 1..n make the
                // index the same.
                if (monthArray.length >= Integer.parseInt(currentMonth)) {
                    monthPv.setPickedIndexRelativeToRaw(Integer.parseInt(currentMonth) - 1);
                } else {
                    monthPv.setPickedIndexRelativeToRaw(monthArray.length - 1);
                    monthPosition = monthArray.length - 1;
                }
                initDaySetting(false);
            } else if (picker == monthPv) {
                monthPosition = newVal;
                initDaySetting(false);
            } else {
                // Anything that is neither the year nor the month picker is the day picker.
                dayPosition = newVal;
            }
        }
    };

    /**
     * Builds yyyy-MM-dd from the three wheels, padding one-digit months and days with a leading
     * zero, e.g. "3" and "7" become "03" and "07". This is the format getDateStr parses.
     */
    public String getDateDatas() {
        String M = "";
        String D = "";
        if (Integer.parseInt(monthPv.getCurrentValue(monthPosition)) < 10) {
            M = "0" + monthPv.getCurrentValue(monthPosition);
        } else {
            M = monthPv.getCurrentValue(monthPosition);
        }
        if (Integer.parseInt(dayPv.getCurrentValue(dayPosition)) < 10) {
            D = "0" + dayPv.getCurrentValue(dayPosition);
        } else {
            D = dayPv.getCurrentValue(dayPosition);
        }
        return yearPv.getCurrentValue(yearPosiiton) + "-" + M + "-" + D;
    }


    /**
     * 返回一个月的天数
     */
    public int getDaysOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Setting day 1 explicitly stops today's day-of-month from rolling into the next month,
        // e.g. day 31 applied to a 30-day month. A non-leap year with month 1 (February) gives 28.
        cal.set(year, month, 1, 0, 0, 0);
        return cal.getActualMaximum(Calendar.DATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);
        StatesBarControlUtil.setStatusBarColor(this, getResources().getColor(R.color.app_background_2), StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);
        initView();
        // Records under the key "cacl" that this screen has been created.
        PreferenceHelper.putBoolean(this, "cacl", true);
    }

    @Override
    public boolean isCustomStateBar() {
        return true;
    }

    private void showCheckMaxDialog() {
        //选择最长周期
        if (dialogNumber == null) {
            dialogNumber = new Dialog(this, R.style.my_dialog_style);
            final View view = getLayoutInflater().inflate(R.layout.layout_check_number_view, null);
            view.findViewById(R.id.cancel).setOnClickListener(v -> dialogNumber.dismiss());
            TextView tv_top_title = view.findViewById(R.id.tv_top_title);
            tv_top_title.setText("选择最长周期天数");
            // maxChosen is set before the check, so after a rejection the earlier maxNumber (35 by
            // default) stays in use and counts as chosen. A value equal to the minimum passes.
            view.findViewById(R.id.yes).setOnClickListener(v -> {
                maxChosen = true;
                dialogNumber.dismiss();
                // A confirmed minimum must stay within the new maximum.
                if (minChosen && Integer.parseInt(minNumber) > Integer.parseInt(maxPicked)) {
                    ToastUtils.showShortAsync("最长周期天数不得小于最短周期天数，请重新选择！");
                    return;
                }
                maxNumber = maxPicked;
                setText(maxCycleView, maxNumber);
            });
            NumberPickerView np = view.findViewById(R.id.num_wheel);
            np.refreshByNewDisplayedValues(cycleLengths);
            // Index 15 shows 35, the same as the default maxPicked.
            np.setPickedIndexRelativeToRaw(15);
            // maxPicked follows the wheel while it scrolls. Yes takes it as maxNumber, marks it
            // chosen and shows it.
            np.setOnValueChangedListener((picker, oldVal, newVal) -> maxPicked = cycleLengths[newVal]);


            dialogNumber.setContentView(view);
            Window window = dialogNumber.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogNumber.show();
    }

    private void showCheckMinDialog() {
        //选择最短周期
        if (dialogCycle == null) {
            dialogCycle = new Dialog(this, R.style.my_dialog_style);
            final View view = getLayoutInflater().inflate(R.layout.layout_check_cycle_view, null);
            view.findViewById(R.id.cancel).setOnClickListener(v -> dialogCycle.dismiss());
            // The minimum can be confirmed only after a maximum, and it is compared with the
            // committed maxNumber, not the maximum wheel's pending value. Equal values pass.
            view.findViewById(R.id.yes).setOnClickListener(v -> {
                dialogCycle.dismiss();
                if (!maxChosen) {
                    ToastUtils.showShortAsync("请先填写最长周期天数！");
                    return;
                }
                if (Integer.parseInt(minPicked) > Integer.parseInt(maxNumber)) {
                    ToastUtils.showShortAsync("最短周期天数不得大于最长周期天数，请重新选择！");
                } else {
                    minChosen = true;
                    minNumber = minPicked;
                    setText(minCycleView, minNumber);
                }
            });

            TextView tv_top_title = view.findViewById(R.id.tv_top_title);
            tv_top_title.setText("选择最短周期天数");
            NumberPickerView np = view.findViewById(R.id.num_wheel);
            np.refreshByNewDisplayedValues(cycleLengths);
            // Index 8 shows 28, the same as the default minPicked.
            np.setPickedIndexRelativeToRaw(8);
            np.setOnValueChangedListener((picker, oldVal, newVal) -> minPicked = cycleLengths[newVal]);

            dialogCycle.setContentView(view);
            Window window = dialogCycle.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogCycle.show();
    }

    /**
     * Its public (View) signature is the form a layout android:onClick attribute calls.
     */
    public void backHome(View view) {
        finish();
    }
}
