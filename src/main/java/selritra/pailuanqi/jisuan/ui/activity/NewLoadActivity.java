/*
 * Collects a first-run setup from three bottom-sheet pickers (last period start date, period
 * length, cycle length) plus a radio choice, then seeds the database and opens MainActivity. Each
 * picker dialog is built on first open and reused, and its wheel writes a pending value that only
 * its confirm button copies into checkDate, checkNumber or checkCycle. The start button will not
 * continue until all three are set. It then calls the repository's deleteAll, saves the
 * MenstrualPeriod row and writes one MenstruationTime per cycle from the chosen date up to today.
 * The date wheels never offer a day after today.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantetia.lijia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;
import selritra.pailuanqi.jisuan.view.NumberPickerView;

/**
 * 初次使用登陆界面
 */
public class NewLoadActivity extends  AppCompatActivity{
    /**
     * Labels echo the confirmed values: tv_date shows the yyyy-MM-dd date, and the other two show
     * the day count followed by 天.
     */
    private TextView tv_date;
    private TextView tv_number;
    private TextView tv_cycle;
    private RadioGroup rg;


    private Dialog dialogDate;
    private Dialog dialogNumber;
    private Dialog dialogCycle;

    //数据库相关
    private MenstruationTimeRepository menstrualDao;  //数据访问对象
    private MenstrualPeriod menstrualPeriod;//开始时间和 结束时间
    /**
     * Key of the stored period row, or an empty string when none exists, so bindNewData can
     * compare it without a null check.
     */
    private String keyNum;


    //日期选择组件
    private NumberPickerView yearPv;
    private NumberPickerView monthPv;
    private NumberPickerView dayPv;
    /**
     * Current wheel indices, kept in step by onDateValueChangeListener; initDaySetting and
     * getDateDatas read the displayed values through them.
     */
    private int yearPosiiton ;
    private int monthPosition ;
    private int dayPosition ;


    /**
     * Confirmed selections, null until the matching dialog's confirm button is pressed; the start
     * button checks all three.
     */
    private String checkDate;
    private String checkNumber;
    private String checkCycle;


    /**
     * Period-length choices 2 to 15; index 5 holds "7", the default numberChoice.
     */
    private final String[] NUM = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
    /**
     * Cycle-length choices, filled with 16 to 99 the first time the cycle dialog opens.
     */
    private String[] NUMCYCLE;
    /**
     * Pending wheel values that persist between dialog openings; 7 and 28 are preselected on first
     * open.
     */
    private String numberChoice = "7";
    private String strCycle = "28";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_load_activity);

        tv_date = findViewById(R.id.tv_date);
        tv_number = findViewById(R.id.tv_number);
        tv_cycle = findViewById(R.id.tv_cycle);
        rg = findViewById(R.id.rg);


        findViewById(R.id.rl_date).setOnClickListener(v -> showCheckDateDialog());
        findViewById(R.id.rl_number).setOnClickListener(v -> showCheckNumberDialog());
        findViewById(R.id.rl_cycle).setOnClickListener(v -> showCheckCycleDialog());
        /**
         * 记录 记录排卵日预测选择 布尔值
         */
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Option r1 stores true under both the AGE and Switch preference keys; any other
                // checked option stores false under both.
                if (checkedId == R.id.r1) {
                    PreferenceHelper.putBoolean(NewLoadActivity.this, "AGE", true);
                    PreferenceHelper.putBoolean(NewLoadActivity.this,"Switch", true);
                } else {
                    PreferenceHelper.putBoolean(NewLoadActivity.this, "AGE", false);
                    PreferenceHelper.putBoolean(NewLoadActivity.this,"Switch", false);

                }
            }
        });

        /*
         * 获得相关数据
         * */
        menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);     //经期
        menstrualDao = MenstruationTimeRepository.getInstance();        //数据访问对象
        keyNum = menstrualPeriod == null ? "" : menstrualPeriod.getKey();


        findViewById(R.id.tv_start_app).setOnClickListener(v -> {
            if (TextUtils.isEmpty(checkDate)) {
                Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(checkNumber)) {
                Toast.makeText(this, "请选择经期天数", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(checkCycle)) {
                Toast.makeText(this, "请选择周期天数", Toast.LENGTH_SHORT).show();
                return;
            }
            // The repository's deleteAll runs first, and only then does initStartTime write the
            // new MenstruationTime series.
            menstrualDao.deleteAll();
            initStartTime(checkDate,Integer.parseInt(checkNumber),Integer.parseInt(checkCycle));
            // Passes FLAG_ACTIVITY_CLEAR_TOP and the page extra "main2" to MainActivity; finish
            // then removes this setup screen from the back stack.
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("page", "main2"));
            finish();
        });

    }


    /**
     * Saves or updates the MenstrualPeriod row, then writes one MenstruationTime per elapsed cycle
     * starting at date. Example: a start 60 days before today with cycle 28 gives 60 / 28 + 1 = 3
     * records, starting on the chosen date, 28 days later and 56 days later.
     */
    private void initStartTime(String date,int num,int cycle) {
        //查询数据库信息
        if (menstrualPeriod == null) {
            //创建一个
            menstrualPeriod = new MenstrualPeriod();
            bindNewData(date, num, cycle);
            menstrualPeriod.save();
        }else {
            bindNewData(date, num, cycle);
            // updateAll with no conditions writes the bound values to every MenstrualPeriod row.
            menstrualPeriod.updateAll(); /// 否则更新
        }
        //计算预约数据
        //今天日期
        LocalDate localToday = new LocalDate();
        if (!TextUtils.isEmpty(date)) {
            LocalDate localStart = LocalDate.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd"));
            // This is negative when the start lies before today, and the date picker offers no
            // later day, so the Math.abs below yields the elapsed days.
            int betweenDays = Days.daysBetween(localToday, localStart).getDays();
            //要插入的数据条数  若当前日期大于  初次使用的日期  则天数相加  否则 一条数据
            int insertCount = (Math.abs(betweenDays) / cycle) + 1;

            // Each pass stores the current start and then advances date by one cycle through
            // getDateStr for the next record.
            for (int i = 0; i < insertCount; i++) {
                MenstruationTime menstruationSqlBean = new MenstruationTime();
                menstruationSqlBean.setStartTime(date);
                menstruationSqlBean.setCycle(num);
                menstruationSqlBean.setMenCount(cycle);
                date = getDateStr(date, cycle);
                //是否插入成功 应判断
                menstrualDao.save(menstruationSqlBean);
            }
        }
    }

    /**
     * Marks the row with key "3" and stores the start date, the period length (num) and the cycle
     * length (re), each as a string.
     */
    private void bindNewData(String startTime, int num, int cycle) {
        if (!keyNum.equals("3")){
            menstrualPeriod.setKey("3");
        }
        menstrualPeriod.setStartTime(startTime);
        menstrualPeriod.setNum(String.valueOf(num));
        menstrualPeriod.setRe(String.valueOf(cycle));
    }

    /**
     * 获取增加以后日期
     *
     * @param stDate       开始日期 2015-01-01
     * @param days         增加天数
     * @return             增加后的日期
     */
    public static String getDateStr(String stDate, long days) {
        // Parses yyyy-MM-dd, adds the days with Joda's LocalDate so that month and year rollover
        // is handled there, and formats the result back in the same pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(stDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // (int) narrows the long argument; the only caller here passes a cycle length.
        date = LocalDate.fromDateFields(date).plusDays((int) days).toDate();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * Maps a period length to its wheel index in NUM, falling back to 5 (the value 7) when the
     * number is not listed.
     */
    private int getStringIndex(int number) {
        for (int i = 0; i < NUM.length; i++) {
            if (Integer.parseInt(NUM[i]) == number) {
                return i;
            }
        }
        return 5;
    }

    /**
     * 选择经期时间 弹窗
     */
    private void showCheckNumberDialog() {
        // The dialog is built once; later calls only reshow it, so the wheel keeps its last
        // position.
        if (dialogNumber == null) {
            dialogNumber = new Dialog(this, R.style.my_dialog_style);
            View view = getLayoutInflater().inflate(R.layout.layout_check_number_view, null);
            view.findViewById(R.id.cancel).setOnClickListener(v -> {
                dialogNumber.dismiss();
            });
            view.findViewById(R.id.yes).setOnClickListener(v -> {
                dialogNumber.dismiss();
                // Only confirming copies the pending wheel value; cancel leaves checkNumber as it
                // was.
                checkNumber = numberChoice;
                tv_number.setText(numberChoice + "天");
            });

            NumberPickerView pickerView = view.findViewById(R.id.num_wheel);
            pickerView.refreshByNewDisplayedValues(NUM);
            pickerView.setPickedIndexRelativeToRaw(getStringIndex(Integer.parseInt(numberChoice)));
            // newVal is the wheel index, mapped back to its NUM string.
            pickerView.setOnValueChangedListener((picker, oldVal, newVal) -> numberChoice = NUM[newVal]);

            dialogNumber.setContentView(view);
            Window window = dialogNumber.getWindow();
            window.setGravity(Gravity.BOTTOM); // 显示在底部
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // 不设置的话会缩小 不显示
        }
        dialogNumber.show();
    }

    /**
     * Same lookup in NUMCYCLE, where the fallback 12 is the index of 28 because the array starts
     * at 16. It needs NUMCYCLE built, and showCheckCycleDialog does that before calling it.
     */
    private int getStringCycleIndex(int number) {
        for (int i = 0; i < NUMCYCLE.length; i++) {
            if (Integer.parseInt(NUMCYCLE[i]) == number) {
                return i;
            }
        }
        return 12;
    }

    /**
     * 选择周期时间  弹窗
     */
    private void showCheckCycleDialog() {
        if (dialogCycle == null) {
            dialogCycle = new Dialog(this, R.style.my_dialog_style);
            View view = getLayoutInflater().inflate(R.layout.layout_check_cycle_view, null);
            view.findViewById(R.id.cancel).setOnClickListener(v -> {
                dialogCycle.dismiss();
            });
            view.findViewById(R.id.yes).setOnClickListener(v -> {
                dialogCycle.dismiss();
                checkCycle = strCycle;
                tv_cycle.setText(strCycle + "天");
            });

            // 84 entries, with index i holding 16 + i, so the last is 99.
            NUMCYCLE = new String[84];
            for (int i = 0, j = 16; j < 100; i++, j++) {
                NUMCYCLE[i] = String.valueOf(j);
            }
            NumberPickerView pickerView = view.findViewById(R.id.num_wheel);
            pickerView.refreshByNewDisplayedValues(NUMCYCLE);
            pickerView.setPickedIndexRelativeToRaw(getStringCycleIndex(Integer.parseInt(strCycle)));
            pickerView.setOnValueChangedListener((picker, oldVal, newVal) -> strCycle = NUMCYCLE[newVal]);
            dialogCycle.setContentView(view);
            Window window = dialogCycle.getWindow();
            window.setGravity(Gravity.BOTTOM); // 显示在底部
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // 不设置的话会缩小 不显示
        }
        dialogCycle.show();
    }

    /**
     * 选择日期 弹窗
     */
    private void showCheckDateDialog() {
        if (dialogDate == null) {
            dialogDate = new Dialog(this, R.style.my_dialog_style);
            View view = getLayoutInflater().inflate(R.layout.layout_check_date_view, null);
            view.findViewById(R.id.cancel).setOnClickListener(v -> {
                dialogDate.dismiss();
            });
            view.findViewById(R.id.yes).setOnClickListener(v -> {
                dialogDate.dismiss();
                checkDate = getDateDatas();
                tv_date.setText(checkDate);
            });


            yearPv = view.findViewById(R.id.picker_year);
            monthPv = view.findViewById(R.id.picker_month);
            dayPv = view.findViewById(R.id.picker_day);

            Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);//获取到的月份是从0开始计数
            int day = instance.get(Calendar.DAY_OF_MONTH);

            // The year wheel holds the 50 years ending with the current year, oldest first, and it
            // starts on the last entry.
            String[] yearInt = new String[50];// 时间范围


            for (int scrollToPosition = 0; scrollToPosition < yearInt.length; scrollToPosition++) {
                yearInt[yearInt.length - 1 - scrollToPosition] = String.valueOf(year);
                year--;
            }
            //初始化年
            yearPv.refreshByNewDisplayedValues(yearInt);
            yearPv.setPickedIndexRelativeToRaw(yearInt.length - 1);
            yearPosiiton = yearInt.length - 1;

            // The current year offers only months up to now: month is zero-based, so there are 1 +
            // month entries, and index month selects the current month.
            String[] monthInt = new String[1 + month];
            for (int scrollToPosition = 0; scrollToPosition < monthInt.length; scrollToPosition++) {
                monthInt[scrollToPosition] = String.valueOf(1 + scrollToPosition);
            }

            //初始化月
            monthPv.refreshByNewDisplayedValues(monthInt);
            //获得系统月份
            monthPv.setPickedIndexRelativeToRaw(month);
            monthPosition = month;

            //初始化日期
            dayPosition = day;
            // dayPosition starts at today's day of month, and initDaySetting(true) then selects
            // the last listed day, which for the current month is today.
            initDaySetting(true);

            //动态设置对应月份的天数
            yearPv.setOnValueChangedListener(onDateValueChangeListener);
            monthPv.setOnValueChangedListener(onDateValueChangeListener);
            dayPv.setOnValueChangedListener(onDateValueChangeListener);

            dialogDate.setContentView(view);

            Window window = dialogDate.getWindow();
            window.setGravity(Gravity.BOTTOM); // 显示在底部
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // 不设置的话会缩小 不显示
        }
        dialogDate.show();
    }

    private final NumberPickerView.OnValueChangeListener onDateValueChangeListener = new NumberPickerView.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
            if (picker == yearPv) {
                // 切换了年
                yearPosiiton = newVal;
                String[] displayValues = picker.getDisplayedValues();
                String[] monthInt;
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                // A past year offers all 12 months; the current year offers only months up to the
                // current one.
                if (currentYear > Integer.parseInt(displayValues[newVal])) {
                    monthInt = new String[12];
                } else {
                    monthInt = new String[1 + Calendar.getInstance().get(Calendar.MONTH)];
                }

                for (int i = 0; i < monthInt.length; i++) {
                    monthInt[i] = String.valueOf(i + 1);
                }
                // Reads the month shown before the refresh so that it can be kept if it is still
                // offered.
                String currentValue = monthPv.getCurrentValue(monthPosition);

                monthPv.refreshByNewDisplayedValues(monthInt);

                // Keeps the same month number if it exists and otherwise clamps to the last
                // allowed month. For example, moving from a past year with December selected to
                // the current year, when the current month is May, selects May.
                if (monthInt.length >= Integer.parseInt(currentValue)) {
                    // 不进入这里 说明当前年月的月份 再进行动态设置月数
                    monthPv.setPickedIndexRelativeToRaw(Integer.parseInt(currentValue) - 1);
                } else {
                    monthPv.setPickedIndexRelativeToRaw(monthInt.length - 1);
                    monthPosition = monthInt.length - 1;
                }
                // The day count depends on both year and month, so the days are rebuilt after
                // either changes.
                initDaySetting(false);
            } else if (picker == monthPv) {
                // 切换了月
                monthPosition = newVal;
                initDaySetting(false);
            } else {
                // 切换了日
                dayPosition = newVal;
            }
        }
    };

    /**
     * month is zero-based. Setting day 1 keeps the calendar from rolling into the next month, so
     * getActualMaximum reports this month's length; February of a leap year gives 29.
     */
    public int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1, 0, 0, 0);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void initDaySetting(boolean isFirstInit) {
        // Month wheel values are 1-based, hence the - 1 for Calendar.
        int daysOfMonth = getDaysOfMonth(Integer.parseInt(yearPv.getCurrentValue(yearPosiiton)), Integer.parseInt(monthPv.getCurrentValue(monthPosition)) - 1);

        String[] dayInt;
        // In the current month, only days up to today are listed.
        if (isCurrentMonth(Integer.parseInt(yearPv.getCurrentValue(yearPosiiton)), Integer.parseInt(monthPv.getCurrentValue(monthPosition)) - 1)) {
            dayInt = new String[Calendar.getInstance().get(Calendar.DAY_OF_MONTH)];
        } else {
            dayInt = new String[daysOfMonth];
        }

        for (int i = 0; i < dayInt.length; i++) {
            dayInt[i] = String.valueOf(i + 1);
        }

        String currentValue = dayPv.getCurrentValue(dayPosition);
        dayPv.refreshByNewDisplayedValues(dayInt);

        // Keeps the previous day number when it still fits. Otherwise, and always on first setup,
        // it selects the last listed day; with 31 selected, moving to a 30-day month picks 30.
        if (dayInt.length >= Integer.parseInt(currentValue) && !isFirstInit) {
            dayPv.setPickedIndexRelativeToRaw(Integer.parseInt(currentValue) - 1);
        } else {
            dayPosition = dayInt.length - 1;
            dayPv.setPickedIndexRelativeToRaw(dayInt.length - 1);
        }
    }

    /**
     * m is zero-based, like Calendar.MONTH.
     */
    private boolean isCurrentMonth(int y, int m) {
        Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.YEAR) == y) && calendar.get(Calendar.MONTH) == m;
    }

    /**
     * Builds yyyy-MM-dd by zero-padding a single-digit month and day, so 3 and 7 become 03 and 07,
     * matching the pattern that initStartTime and getDateStr parse.
     */
    public String getDateDatas() {
        String month = Integer.parseInt(monthPv.getCurrentValue(monthPosition)) < 10 ? "0" + monthPv.getCurrentValue(monthPosition) : monthPv.getCurrentValue(monthPosition);
        String day = Integer.parseInt(dayPv.getCurrentValue(dayPosition)) < 10 ? "0" + dayPv.getCurrentValue(dayPosition) : dayPv.getCurrentValue(dayPosition);
        return yearPv.getCurrentValue(yearPosiiton) + "-" + month + "-" + day;
    }
}
