/*
 * Lets the user set the last period start date, the period length and the cycle length, and turn
 * the safe/fertile-window display on or off. Each setting goes through a confirmation dialog, then
 * a picker dialog, and is stored in the single MenstrualPeriod row read with LitePal and in the
 * MenstruationTime rows kept by MenstruationTimeRepository. Confirming a date wipes those rows and
 * rebuilds one row per cycle, from that date up to about today. Each confirm calls
 * onActivityResult with result code 101, which reloads the screen through changeUi, shows a
 * success dialog and sets result 111 for the caller. The picker dialogs share the checkNumber and
 * checkCycle strings that changeUi loads on every onStart.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.lantetia.lijia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;
import selritra.pailuanqi.jisuan.utils.ToastUtils;
import selritra.pailuanqi.jisuan.view.NumberPickerView;
import selritra.pailuanqi.jisuan.view.ShowDialog;

public class MenstruationActivity extends BasicActivity {
    /**
     * The confirmed values, kept as strings. The date dialog parses checkNumber and checkCycle
     * with Integer.parseInt, so they must hold digits before a date is confirmed; changeUi fills
     * them.
     */
    private String checkDate;
    private String checkNumber;
    private String checkCycle;
    private MenstruationTimeRepository menstrualDao;
    private TextView tvDate, tvNumber, tvCycle, tvSwitch, tvSwitch2;
    private SwitchCompat switchCompat, switchCompat2;  /* 开关 */
    /**
     * The period lengths offered by the number picker: 2 to 15 days, 14 entries. A picker index
     * maps straight to an entry here.
     */
    private final String[] NUM = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};

    private Dialog dialogDate, dialogNumber, dialogCycle;
    /**
     * The cycle lengths 16 to 99, built the first time the cycle dialog is created.
     * getStringCycleIndex and the cycle picker listener read it only after that.
     */
    private String[] NUMCYCLE;
    /**
     * 月经日期选择
     */
    private NumberPickerView yearPv, monthPv, dayPv;
    /**
     * Values the open picker currently shows. They are copied into checkNumber or checkCycle only
     * when the user confirms, so cancelling leaves the stored values alone.
     */
    private String selectedNumber = "7";
    private String strCycle = "28";
    /**
     * The single stored settings row, or null when none exists. In the date dialog it decides
     * whether to save a new row or call updateAll.
     */
    private MenstrualPeriod menstrualPeriod = null;
    private String keyNum;

    /**
     * Indexes into the year, month and day pickers' value lists, passed to getCurrentValue. The
     * value-change listener and initDaySetting keep them current.
     */
    private int yearPosiiton;
    private int monthPosition;
    private int dayPosition;

    /**
     * Opens a chat through a custom-scheme view intent. If no installed app handles the scheme,
     * startActivity throws and a toast is shown instead.
     */
    private void doQQChat() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
        } catch (Exception e) {
            Toast.makeText(this, "QQ未安装", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean isCustomStateBar() {
        return true;
    }

    /**
     * Parses a "yyyy-MM-dd" string, moves it by num days and formats it back in the same pattern.
     * The date dialog uses it to step from one cycle start to the next.
     */
    public static String getDateStr(String startDT, long num) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date inputDate = null;
        try {
            inputDate = sdf.parse(startDT);//字符串转日期
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar days are added, so a clock change in between does not shift the date. Day 30
        // of a 31-day month plus 3 gives day 2 of the next month. If startDT cannot be parsed,
        // inputDate stays null and this line throws.
        Date resultDate = LocalDate.fromDateFields(inputDate).plusDays((int) num).toDate();//time+num天
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//设置输出时间格式
        return df.format(resultDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_main);
        initFindView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is rebuilt on every start, so returning from another screen shows what is
        // stored now.
        changeUi();
    }

    private void initFindView() {
        // The repository must be set before any dialog is confirmed, because all three picker
        // confirms read or write through it.
        menstrualDao = MenstruationTimeRepository.getInstance();
        StatesBarControlUtil.setStatusBarColor(this, getResources().getColor(R.color.app_background),
                StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);
        findViewById(R.id.iv_back).setOnClickListener(v -> MenstruationActivity.this.finish());
        findViewById(R.id.hp).setOnClickListener(v -> {
            // Opens this app's own details page in an app market. isIntentSafe checks first that
            // some activity can handle the market scheme, because startActivity would throw
            // without one.
            Uri uri = Uri.parse(String.format("market://details?id=%s", getPackageName()));
            if (isIntentSafe(uri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(this, "无法打开应用市场", Toast.LENGTH_SHORT).show();
            }
        });
        tvDate = findViewById(R.id.tv_lastTime);//最近一次月经时间
        tvNumber = findViewById(R.id.tv_Tday);//月经天数
        tvCycle = findViewById(R.id.tv_cycle);//周期天数
        tvSwitch = findViewById(R.id.textSwitch);
        tvSwitch2 = findViewById(R.id.textSwitch2);
        switchCompat = findViewById(R.id.switchCompat);
        switchCompat2 = findViewById(R.id.switchCompat2);

        // "Switch" controls the safe/fertile display and "AGE" records the adult answer. Both
        // default to true when never saved.
        if (PreferenceHelper.getBoolean(this, "Switch", true)) {
            switchCompat.setChecked(true);
            tvSwitch.setText("已开启");
        } else {
            switchCompat.setChecked(false);
            tvSwitch.setText("已关闭");
        }

        boolean isAdult = PreferenceHelper.getBoolean(this, "AGE", true);
        if (isAdult) {
            switchCompat2.setChecked(true);
            tvSwitch2.setText("已满18岁");
        } else {
            switchCompat2.setChecked(false);
            tvSwitch2.setText("未满18岁");
        }
        // Saves the display switch and sets result 111, so the calling screen knows to redraw.
        switchCompat.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchCompat.setChecked(true);
                    tvSwitch.setText("已开启");
                    PreferenceHelper.putBoolean(MenstruationActivity.this, "Switch", true);
                    setResult(111);
                } else {
                    switchCompat.setChecked(false);
                    tvSwitch.setText("已关闭");
                    PreferenceHelper.putBoolean(MenstruationActivity.this, "Switch", false);
                    setResult(111);
                }
            }
        });
        // The age switch forces the display switch to match it and shows or hides the e1/e2 views.
        // Checking switchCompat here also fires the listener above when its state changes, and
        // that listener writes the same "Switch" value again.
        switchCompat2.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchCompat.setChecked(true);
                    tvSwitch.setText("已开启");
                    tvSwitch2.setText("已满18岁");
                    PreferenceHelper.putBoolean(MenstruationActivity.this, "Switch", true);
                    PreferenceHelper.putBoolean(MenstruationActivity.this, "AGE", true);
                    initSwitch(isChecked);
                    setResult(111);
                    ToastUtils.showShortAsync("您已满18岁，已为您开启安全期和易孕期显示");
                } else {
                    switchCompat.setChecked(false);
                    tvSwitch.setText("已关闭");
                    tvSwitch2.setText("未满18岁");
                    PreferenceHelper.putBoolean(MenstruationActivity.this, "Switch", false);
                    PreferenceHelper.putBoolean(MenstruationActivity.this, "AGE", false);
                    initSwitch(isChecked);
                    setResult(111);
                    ToastUtils.showShortAsync("已为您关闭安全期和易孕期显示");
                }
            }
        });
        // The views' starting visibility follows the stored age answer, not the display switch.
        initSwitch(isAdult);
    }

    /**
     * Shows or hides the e1 and e2 views together; GONE also frees their layout space.
     */
    public void initSwitch(boolean isShow) {
        if (isShow) {
            findViewById(R.id.e1).setVisibility(View.VISIBLE);
            findViewById(R.id.e2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.e1).setVisibility(View.GONE);
            findViewById(R.id.e2).setVisibility(View.GONE);
        }
    }

    public void goKnowledgePage(View view) {
        Intent intent = new Intent(this, KnowledgeActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true when at least one installed activity resolves a view intent for the uri.
     */
    public Boolean isIntentSafe(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    public void backHome(View view) {
        MenstruationActivity.this.finish();
    }

    /**
     * month is zero-based, like Calendar.MONTH, so January is 0.
     */
    private boolean isCurrentMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month;
    }

    /**
     * Rebuilds the day list for the picked year and month. In the current month it stops at today,
     * so no future date can be picked. For example, on the 15th the list is "1" to "15". Other
     * months get their full length from getDaysOfMonth.
     */
    private void initDaySetting(boolean isFirstload) {
        int daysOfMonth = getDaysOfMonth(Integer.parseInt(yearPv.getCurrentValue(yearPosiiton)), Integer.parseInt(monthPv.getCurrentValue(monthPosition)) - 1);
        String[] dayDatas;
        if (isCurrentMonth(Integer.parseInt(yearPv.getCurrentValue(yearPosiiton)),
                Integer.parseInt(monthPv.getCurrentValue(monthPosition)) - 1)) {
            dayDatas = new String[Calendar.getInstance().get(Calendar.DAY_OF_MONTH)];
        } else {
            dayDatas = new String[daysOfMonth];
        }
        for (int i = 0; i < dayDatas.length; i++) {
            int dayNum = i + 1;
            dayDatas[i] = String.valueOf(dayNum);
        }
        String beforeDay = dayPv.getCurrentValue(dayPosition);
        dayPv.refreshByNewDisplayedValues(dayDatas);
        // A later refresh keeps the day picked before, if it still fits. For example, the 30th
        // stays picked when the month changes from March to May, but the picker falls back to the
        // last day for February. On the first load the last entry is always taken, which in the
        // current month is today.
        if (dayDatas.length >= Integer.parseInt(beforeDay) && !isFirstload) {
            dayPv.setPickedIndexRelativeToRaw(Integer.parseInt(beforeDay) - 1);
        } else {
            dayPosition = dayDatas.length - 1;
            dayPv.setPickedIndexRelativeToRaw(dayDatas.length - 1);
        }
    }

    /**
     * One listener serves all three pickers and tells them apart by identity. A year or month
     * change rebuilds the lists below it, and a day change only records the index.
     */
    private final NumberPickerView.OnValueChangeListener onDateValueChangeListener = new NumberPickerView.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
            if (picker == yearPv) {
                yearPosiiton = newVal;
                String[] displayedValues = picker.getDisplayedValues();
                String[] monthDatas;

                // Years before the current one offer all 12 months. The current year offers months
                // up to this one, so a month in the future can't be chosen.
                if (Calendar.getInstance().get(Calendar.YEAR) > Integer.parseInt(displayedValues[newVal])) {
                    monthDatas = new String[12];
                } else {
                    monthDatas = new String[Calendar.getInstance().get(Calendar.MONTH) + 1];
                }
                for (int i = 0; i < monthDatas.length; i++) {
                    int monthnum = i + 1;
                    monthDatas[i] = String.valueOf(monthnum);
                }
                String beforeMonth = monthPv.getCurrentValue(monthPosition);
                monthPv.refreshByNewDisplayedValues(monthDatas);
                // The month picked before is kept if it is still in the shorter list; otherwise
                // the last month is picked and monthPosition is clamped to match.
                if (monthDatas.length >= Integer.parseInt(beforeMonth)) {
                    monthPv.setPickedIndexRelativeToRaw(Integer.parseInt(beforeMonth) - 1);
                } else {
                    monthPv.setPickedIndexRelativeToRaw(monthDatas.length - 1);
                    monthPosition = monthDatas.length - 1;
                }
                initDaySetting(false);
            } else if (picker == monthPv) {
                monthPosition = newVal;
                initDaySetting(false);
            } else {
                dayPosition = newVal;
            }
        }
    };

    /**
     * The dialog and its pickers are built once and reused. Later openings show whatever was last
     * scrolled to, not today.
     */
    private void showCheckDateDialog() {
        if (dialogDate == null) {
            dialogDate = new Dialog(this, R.style.my_dialog_style);
            View viewDate = getLayoutInflater().inflate(R.layout.layout_check_date_view, null);
            viewDate.findViewById(R.id.cancel).setOnClickListener(v -> dialogDate.dismiss());

            viewDate.findViewById(R.id.yes).setOnClickListener(v -> {
                dialogDate.dismiss();

                checkDate = getDateDatas();
                tvDate.setText(checkDate);
                // Every stored cycle row is deleted before the new series is written, which is the
                // reset the confirmation dialog warns about.
                menstrualDao.deleteAll();
                String startTime = checkDate;
                int num = Integer.parseInt(checkNumber);
                int cycle = Integer.parseInt(checkCycle);
                if (menstrualPeriod == null) {
                    /* 新增操作 */
                    menstrualPeriod = new MenstrualPeriod();
                    // menstrualPeriod is null here, so keyNum is "", and the key is always set to
                    // "3" for a new row.
                    if (!keyNum.equals("3")) {
                        menstrualPeriod.setKey("3");
                    }
                    menstrualPeriod.setStartTime(startTime);
                    menstrualPeriod.setNum(String.valueOf(num));
                    menstrualPeriod.setRe(String.valueOf(cycle));
                    menstrualPeriod.save();
                } else {
                    /* 修改操作 */
                    if (!keyNum.equals("3")) {
                        menstrualPeriod.setKey("3");
                    }
                    menstrualPeriod.setStartTime(startTime);
                    menstrualPeriod.setNum(String.valueOf(num));
                    menstrualPeriod.setRe(String.valueOf(cycle));
                    // updateAll with no conditions writes these values to every MenstrualPeriod
                    // row, not just the one read by findFirst.
                    menstrualPeriod.updateAll();
                }
                LocalDate date = new LocalDate();
                if (!TextUtils.isEmpty(startTime)) {
                    // Counts whole cycles between the start date and today. For example, a start
                    // 60 days ago with a 28-day cycle gives 60 / 28 + 1 = 3 rows, starting on day
                    // 0, day 28 and day 56. The sign is dropped, so the count is the same
                    // whichever side of today the date falls.
                    int count = Days.daysBetween(date, LocalDate.parse(startTime, DateTimeFormat.forPattern("yyyy-MM-dd"))).getDays();
                    count = Math.abs(count) / cycle + 1;
                    for (int i = 0; i < count; i++) {
                        MenstruationTime menstruationTime = new MenstruationTime();
                        menstruationTime.setStartTime(startTime);
                        menstruationTime.setCycle(num);
                        menstruationTime.setMenCount(cycle);
                        // setCycle gets the period length and setMenCount gets the cycle length,
                        // as the rest of this class uses them. startTime moves forward by one
                        // cycle each time round the loop.
                        startTime = getDateStr(startTime, cycle);
                        menstrualDao.save(menstruationTime);
                    }
                    // Refreshes the screen and shows the success dialog through the 101 path
                    // before this activity finishes.
                    onActivityResult(0, 101, null);
                    finish();
                }
            });
            yearPv = viewDate.findViewById(R.id.picker_year);
            monthPv = viewDate.findViewById(R.id.picker_month);
            dayPv = viewDate.findViewById(R.id.picker_day);
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);    //0-11
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            // 50 years, ending with the current year at index 49. For example, if the current year
            // is Y, the entries run from Y-49 to Y.
            String[] yearDatas = new String[50];
            for (int i = 0; i < yearDatas.length; i++) {
                yearDatas[yearDatas.length - i - 1] = String.valueOf(currentYear);
                currentYear--;
            }

            yearPv.refreshByNewDisplayedValues(yearDatas);
            yearPv.setPickedIndexRelativeToRaw(49);
            yearPosiiton = 49;

            // Months are offered from 1 up to the current month, so index currentMonth, which is
            // zero-based, is the current month itself.
            int currentMonthI = currentMonth + 1;
            String[] monthDatas = new String[currentMonthI];
            for (int i = 0; i < currentMonthI; i++) {
                int month = i + 1;
                monthDatas[i] = String.valueOf(month);
            }

            monthPv.refreshByNewDisplayedValues(monthDatas);
            monthPv.setPickedIndexRelativeToRaw(currentMonth);
            monthPosition = currentMonth;

            // dayPosition starts at today. initDaySetting(true) then picks the last day of the
            // current month's list, which is also today.
            dayPosition = currentDay;
            initDaySetting(true);

            yearPv.setOnValueChangedListener(onDateValueChangeListener);
            monthPv.setOnValueChangedListener(onDateValueChangeListener);
            dayPv.setOnValueChangedListener(onDateValueChangeListener);


            dialogDate.setContentView(viewDate);
            Window window = dialogDate.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        dialogDate.show();
    }

    /**
     * Builds "yyyy-MM-dd" from the three pickers, zero-padding a month or day below 10. For
     * example, month "3" becomes "03", which keeps the string in the pattern that getDateStr and
     * LocalDate.parse expect.
     */
    public String getDateDatas() {
        String month;
        String day;
        if (Integer.parseInt(monthPv.getCurrentValue(monthPosition)) < 10) {
            month = "0" + monthPv.getCurrentValue(monthPosition);
        } else {
            month = monthPv.getCurrentValue(monthPosition);
        }
        if (Integer.parseInt(dayPv.getCurrentValue(dayPosition)) < 10) {
            day = "0" + dayPv.getCurrentValue(dayPosition);
        } else {
            day = dayPv.getCurrentValue(dayPosition);
        }
        return yearPv.getCurrentValue(yearPosiiton) + "-" + month + "-" + day;
    }

    /**
     * month is zero-based, and the answer is that month's real length. For example, February gives
     * 28 or 29 depending on the year.
     */
    public int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1, 0, 0, 0);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void showCheckNumberDialog() {
        if (dialogNumber == null) {
            dialogNumber = new Dialog(this, R.style.my_dialog_style);
            View viewNumber = getLayoutInflater().inflate(R.layout.layout_check_number_view, null);
            viewNumber.findViewById(R.id.cancel).setOnClickListener(v -> dialogNumber.dismiss());

            viewNumber.findViewById(R.id.yes).setOnClickListener(v -> {
                dialogNumber.dismiss();

                checkNumber = selectedNumber;
                tvNumber.setText(checkNumber + "天");
                // Only the last row returned by findAll gets the new period length. It is written
                // back with updateAllByStartTime, matched on that row's start time.
                List<MenstruationTime> menstruationTimes = menstrualDao.findAll();
                if (menstruationTimes.size() > 0) {
                    MenstruationTime menstruationTime = menstruationTimes.get(menstruationTimes.size() - 1);
                    menstruationTime.setCycle(Integer.parseInt(checkNumber));
                    menstrualDao.updateAllByStartTime(menstruationTime.getStartTime(), menstruationTime);
                }

                if (menstrualPeriod != null) {
                    menstrualPeriod.setNum(checkNumber);
                    menstrualPeriod.updateAll();
                }
                // Reloads the screen and shows the success dialog through the 101 path; unlike the
                // date dialog, this activity stays open.
                onActivityResult(0, 101, null);

            });

                    /*
                        月经天数
                     */
            final NumberPickerView dayNumber = viewNumber.findViewById(R.id.num_wheel);
            dayNumber.refreshByNewDisplayedValues(NUM);
            // The stored length picks the starting entry, and selectedNumber is seeded to match,
            // so confirming without scrolling keeps the same value.
            dayNumber.setPickedIndexRelativeToRaw(getStringIndex(Integer.parseInt(checkNumber)));
            selectedNumber = NUM[getStringIndex(Integer.parseInt(checkNumber))];
            dayNumber.setOnValueChangedListener((picker, oldVal, newVal) -> selectedNumber = NUM[newVal]);

            dialogNumber.setContentView(viewNumber);
            Window window = dialogNumber.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        dialogNumber.show();
    }

    /**
     * Returns the position of num in NUM. A value outside 2 to 15 falls back to index 5, which is
     * "7".
     */
    private int getStringIndex(int num) {
        for (int i = 0; i < NUM.length; i++) {
            if (Integer.parseInt(NUM[i]) == num) {
                return i;
            }
        }
        return 5; // 这里未找到，设置默认值
    }

    private int getStringCycleIndex(int num) {
        for (int i = 0; i < NUMCYCLE.length; i++) {
            if (Integer.parseInt(NUMCYCLE[i]) == num) {
                return i;
            }
        }
        // A value outside 16 to 99 falls back to index 12, which is "28" (16 + 12).
        return 12; // 这里未找到，设置默认值
    }

    private void showCheckCycleDialog() {
        if (dialogCycle == null) {
            dialogCycle = new Dialog(this, R.style.my_dialog_style);
            View viewCycle = getLayoutInflater().inflate(R.layout.layout_check_cycle_view, null);
            viewCycle.findViewById(R.id.cancel).setOnClickListener(v -> dialogCycle.dismiss());

            viewCycle.findViewById(R.id.yes).setOnClickListener(v -> {
                dialogCycle.dismiss();
                checkCycle = strCycle;
                tvCycle.setText(checkCycle + "天");

                List<MenstruationTime> menstruationTimes = menstrualDao.findAll();
                if (menstruationTimes.size() > 0) {
                    MenstruationTime menstruationTime = menstruationTimes.get(menstruationTimes.size() - 1);
                    menstruationTime.setMenCount(Integer.parseInt(checkCycle));
                    menstrualDao.updateAllByStartTime(menstruationTime.getStartTime(), menstruationTime);
                }

                if (menstrualPeriod != null) {
                    menstrualPeriod.setRe(checkCycle);
                    menstrualPeriod.updateAll();
                }
                onActivityResult(0, 101, null);

            });

                    /*
                        周期天数
                     */
            NUMCYCLE = new String[84];
            // Index count runs 0 to 83 while i runs 16 to 99, so NUMCYCLE[k] is k + 16.
            int count = 0;
            for (int i = 16; i < 100; i++) {
                NUMCYCLE[count] = String.valueOf(i);
                count++;
            }
            final NumberPickerView cycleNumber = viewCycle.findViewById(R.id.num_wheel);
            cycleNumber.refreshByNewDisplayedValues(NUMCYCLE);
            // Seeds strCycle from the stored cycle, so confirming without scrolling keeps it
            // unchanged.
            cycleNumber.setPickedIndexRelativeToRaw(getStringCycleIndex(Integer.parseInt(checkCycle)));
            strCycle = NUMCYCLE[getStringCycleIndex(Integer.parseInt(checkCycle))];
            cycleNumber.setOnValueChangedListener((picker, oldVal, newVal) -> strCycle = NUMCYCLE[newVal]);

            dialogCycle.setContentView(viewCycle);
            Window window = dialogCycle.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        dialogCycle.show();
    }

    /**
     * Called on every onStart and after each confirm. It reloads the stored row and writes the
     * three values into the text views.
     */
    public void changeUi() {
        // Only the first row is read. An empty table gives an empty date and keeps the lengths
        // picked here, which the date dialog saves; before any pick they are 7 and 28 days.
        menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);
        keyNum = menstrualPeriod == null ? "" : menstrualPeriod.getKey();
        /*
            经期时长
         */

        if (menstrualPeriod == null) {
            // With no stored row, a value already picked in this session is kept rather than being
            // reset to the default.
            checkNumber = checkNumber == null ? "7" : checkNumber;
        } else {
            checkNumber = menstrualPeriod.getNum();
        }
        tvNumber.setText(checkNumber + "天");
        /*
            周期
         */
        if (menstrualPeriod == null) {
            checkCycle = checkCycle == null ? "28" : checkCycle;
        } else {
            checkCycle = menstrualPeriod.getRe();
        }
        tvCycle.setText(checkCycle + "天");
        /*
            最近一次月经时间
         */
        String time = menstrualPeriod != null ? menstrualPeriod.getStartTime() : "";
        tvDate.setText(time);
    }

    /**
     * 设置月经时间
     */
    public void resetting(View view) {
        // A main-looper handler gets a message whose what is the id of the clicked button. Only
        // the "yes" id opens the date picker; "no" does nothing here.
        final ShowDialog sh = new ShowDialog(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case R.id.tv_yes:
                        showCheckDateDialog();
                        break;
                }
            }
        });
        View view1 = View.inflate(this, R.layout.dialog_yima_sol, null);
        TextView tvMessage = view1.findViewById(R.id.tv_message);
        TextView tvTitle = view1.findViewById(R.id.tv_title);
        TextView tv_no = view1.findViewById(R.id.tv_no);
        TextView tv_yes = view1.findViewById(R.id.tv_yes);
        tv_no.setText("否");
        tv_yes.setText("是");
        tvTitle.setText("提示");
        tvMessage.setText("之前记录的月经时间都清零，分析也重新统计。");
        sh.createDialog(view1, new int[]{R.id.tv_yes, R.id.tv_no}, 3);
    }

    /**
     * 设置经期天数
     */
    public void settingMenstrNum(View view) {
        // Same pattern as resetting: only the "yes" button leads on to the period-length picker.
        final ShowDialog sh = new ShowDialog(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case R.id.tv_yes:
                        showCheckNumberDialog();
                        break;
                }
            }
        });
        View view1 = View.inflate(this, R.layout.dialog_yima_sol, null);
        TextView tvMessage = view1.findViewById(R.id.tv_message);
        TextView tvTitle = view1.findViewById(R.id.tv_title);
        TextView tv_no = view1.findViewById(R.id.tv_no);
        TextView tv_yes = view1.findViewById(R.id.tv_yes);
        tv_no.setText("否");
        tv_yes.setText("是");
        tvTitle.setText("提示");
        tvMessage.setText(R.string.ww4);

        sh.createDialog(view1, new int[]{R.id.tv_yes, R.id.tv_no}, 3);
    }

    /**
     * 设置周期
     */
    public void settingCycle(View view) {
        // Same pattern again: only the "yes" button leads on to the cycle-length picker.
        final ShowDialog sh = new ShowDialog(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case R.id.tv_yes:
                        showCheckCycleDialog();
                        break;
                }
            }
        });
        View view1 = View.inflate(this, R.layout.dialog_yima_sol, null);
        TextView tvMessage = view1.findViewById(R.id.tv_message);
        TextView tvTitle = view1.findViewById(R.id.tv_title);
        TextView tv_no = view1.findViewById(R.id.tv_no);
        TextView tv_yes = view1.findViewById(R.id.tv_yes);
        tv_no.setText("否");
        tv_yes.setText("是");
        tvTitle.setText("提示");
        tvMessage.setText(R.string.ww5);
        sh.createDialog(view1, new int[]{R.id.tv_yes, R.id.tv_no}, 3);
    }

    public void getFeedback(View view) {
        doQQChat();
    }

    /**
     * ui 更新
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker confirms call this method directly with 101; other result codes are passed to
        // the superclass only.
        if (resultCode == 101) {
            changeUi();
            showDialogProm();
            setResult(111);
        }
    }

    public void showDialogProm() {
        // A no-argument Handler binds to the calling thread's looper; here that is the main
        // thread, because this method runs from click handling.
        final ShowDialog sh = new ShowDialog(this, new Handler());
        View view = View.inflate(MenstruationActivity.this, R.layout.dialog_ovulation, null);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText("操作成功");
        tvMessage.setText("你的设置已经生效，如月经提前或延迟，可以用月经开始，月经结束按钮操作。");
        sh.createDialog(view, new int[]{R.id.queding_Text}, 3);
    }

    public void clickUserXieYiButton(View v) {
        // Opens the notice screen, passing the page title in the "title" extra.
        Intent intent = new Intent(this, NoticeInfoActivity.class);
        intent.putExtra("title", "用户协议");
        startActivity(intent);
    }

    public void clickYinSiButton(View v) {
        // Opens the in-app web view on the privacy page, passing its address in the "url" extra.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "https://privacy.example/app/privacy.html");
        startActivity(intent);
    }


}
