/*
 * Renders one month as a seven-column grid of DateGrid cells whose states come from stored
 * MenstruationTime records. refreshDate triggers initData, which loads the cycle and period
 * lengths from the first MenstrualPeriod row (defaults 28 and 7) and tops up the records in
 * MenstruationTimeRepository. It then builds the cell list and hands it, with the records, to a
 * new HomePageAdapter. getState reads listStr for each day, so initInsetData must run before
 * addlistdatas. Later selection changes and redraws go through the adapter without rebuilding the
 * data.
 */
package selritra.pailuanqi.jisuan.ui.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lantetia.lijia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.adapter.HomePageAdapter;
import selritra.pailuanqi.jisuan.bean.DateGrid;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.ui.fragment.util.DataUtil;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.view.MaxGridView;

/**
 * @Description: view
 */
public class HomeMonthView extends LinearLayout {
    private MaxGridView mgridview;

    //数据
    private List<DateGrid> listdata = new ArrayList<>();

    //GridView的适配器
    private HomePageAdapter hgAdapter;

    //当前月份
    private LocalDate pickTime;

    /**
     * Set while building the grid, only for today's cell: today's midnight when today's state is
     * 0, otherwise a stored start plus its cycle field in days; it is unchanged in months without
     * today.
     */
    private long startYuciTime = 0;

    /**
     * Records in repository order; shared with HomePageAdapter and extended in place by
     * initInsetData.
     */
    public List<MenstruationTime> listStr;
    // 日期格式
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Lengths in days; new records store cycleDays through setMenCount and periodDays through
     * setCycle, and getState reads them back the same way.
     */
    private int cycleDays, periodDays;
    private String firstSettingTime;

    /**
     * @param context 传入的Activity
     */
    public HomeMonthView(Context context, LocalDate date) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.view_grid, this);
        mgridview = v.findViewById(R.id.mgridview);
        // pickTime starts null, so this call always runs initData and the grid exists before the
        // view is used.
        refreshDate(date);
    }

    /**
     * 功能 添加月份的item
     */
    private void addlistdatas() throws ParseException {

        // Builds a Sunday-first grid: blank cells with state -1 before the 1st, one cell per day,
        // then cells with state -2 up to a multiple of seven.
        listdata = new ArrayList<>();
        if (pickTime == null) {
            return;
        }

        LocalDate firstdate = new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), 1);
        //1号是周几
        int dayOfWeek = firstdate.getDayOfWeek();

        //上个月的item
        if (firstdate.getDayOfWeek() != 7) {

            int premonthdays = firstdate.minusDays(1).getDayOfMonth();
            //补齐1号之前的空位，1号是星期天时不补
            for (int i = dayOfWeek; i > 0; i--) {
                // Joda numbers Monday 1 to Sunday 7, so dayOfWeek is also the blank count; a 1st
                // on Wednesday (3) gets three blanks for Sunday to Tuesday.
                listdata.add(new DateGrid("", "", -1, false, new LocalDate()));
            }
        }

        //当前月的item
        int count = firstdate.plusMonths(1).minusDays(1).getDayOfMonth();
        for (int i = 0; i < count; i++) {
            //判断当前时间是否是now
            if (Days.daysBetween(new LocalDate(), new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), i + 1)).getDays() == 0) {
                // Only the cell whose date equals today is flagged as today.
                DateGrid grid = new DateGrid(i + 1 + "", "", getState(new LocalDate()), true, new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), i + 1));
                if (grid.getState() == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(pickTime.getYear(), pickTime.getMonthOfYear() - 1, i + 1, 0, 0, 0);
                    startYuciTime = calendar.getTimeInMillis();
                } else {
                    // Looks for the record whose start is before today and whose successor starts
                    // after it, else takes the last record, and sets startYuciTime to that start
                    // plus its cycle field in days.
                    int len = listStr.size();
                    for (int j = 0; j < len; j++) {
                        MenstruationTime time = listStr.get(j);
                        MenstruationTime nextTime = null;
                        if (len > j + 1) {
                            nextTime = listStr.get(j + 1);
                        }
                        if (nextTime != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(pickTime.getYear(), pickTime.getMonthOfYear() - 1, i + 1, 0, 0, 0);
                            if (sdf.parse(nextTime.getStartTime()).getTime() > calendar.getTimeInMillis()
                                    && calendar.getTimeInMillis() > sdf.parse(time.getStartTime()).getTime()) {
                                startYuciTime = sdf.parse(time.getStartTime()).getTime() + time.getCycle() * 24 * 60 * 60 * 1000;
                                break;
                            }
                        } else {
                            startYuciTime = sdf.parse(time.getStartTime()).getTime() + time.getCycle() * 24 * 60 * 60 * 1000;
                            break;
                        }

                    }
                }
                listdata.add(grid);
            } else {
                listdata.add(new DateGrid((i + 1) + "", "", getState(new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), i + 1)), false,
                        new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), i + 1)));
            }
        }


        // Example: a 1st on Wednesday in a 31-day month gives 3 + 31 = 34 cells; 34 % 7 = 6, so
        // the target is 35 and one trailing cell is added.
        int mod = listdata.size() % 7;

        //下个月的item
        int i = mod == 0 ? listdata.size() : (listdata.size() / 7 + 1) * 7;
        //补齐最后一行
        if (listdata.size() < i) {
            for (; i > listdata.size(); ) {
                listdata.add(new DateGrid("", "", -2, false, new LocalDate()));
            }
        }
    }


    private int getState(LocalDate day) {
        if (day == null) {
            return 0;
        }
        MenstruationTime time = null;
        // Takes the record before the first one for which compareDate(day, record) is positive, or
        // the first record when that match is at index 0; with no match, the last record.
        for (int i = 0; i < listStr.size(); i++) {
            if (DataUtil.compareDate(day, listStr.get(i)) > 0) {
                if (i != 0) {
                    time = listStr.get(i - 1);
                } else {
                    time = listStr.get(0);
                }
                break;
            }
        }
        if (listStr.size() > 0 && time == null) {
            time = listStr.get(listStr.size() - 1);
        }
        String nextStartDate = time.getStartTime();
        int menCount = time.getMenCount();
        int cycle = time.getCycle();
        //解决零界点
        MenstruationTime lastTime = listStr.get(listStr.size() - 1);
        String nextStardDate = DataUtil.getDateStr(lastTime.getStartTime(), lastTime.getMenCount(), true);
        if (DataUtil.compareDate(nextStardDate, day) >= 0) {
            nextStartDate = nextStardDate;
            menCount = cycleDays;
            cycle = periodDays;
        }
        // When compareDate(first record, day) is negative, the lengths come from the settings
        // while the start date is kept.
        if (DataUtil.compareDate(listStr.get(0), day) < 0) {
            menCount = cycleDays;
            cycle = periodDays;
        }
        //天数相减得到 距离下次月经的天数
        int dayNum = Days.daysBetween(day, LocalDate.parse(nextStartDate, DateTimeFormat.forPattern("yyyy-MM-dd"))).getDays();
        //获取月经周期倍数
        while (dayNum > menCount) {
            // Folds dayNum into 1..menCount: with menCount 28, 60 becomes 60 % 28 = 4, -5 becomes
            // 23, and 0 becomes 28.
            dayNum = dayNum % menCount;
        }
        while (dayNum < 0) {
            dayNum = dayNum + menCount;
        }
        if (dayNum == 0) {
            dayNum = menCount;
        }
        //预测月经期
        if (dayNum < menCount + 1 && dayNum > menCount - cycle) {
            // With menCount 28 and cycle 7: days 22 to 28 give 0, day 14 gives 3, days 20 and 21
            // give 2, days 10 to 19 other than 14 give 1, and days 1 to 9 give 2.
            return 0;
        } else if (dayNum == 14) {
            return 3;
        } else if (dayNum < menCount - cycle + 1 && dayNum > 19) {
            return 2;
        } else if (dayNum < 20 && dayNum > 9) {
            return 1;
        } else if (dayNum < 10 && dayNum > 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Full rebuild: reload lengths, sync records, rebuild cells and replace the adapter; a
     * selection set on the previous adapter is not carried over.
     */
    private void initData() {
        MenstrualPeriod first = LitePal.findFirst(MenstrualPeriod.class);
        if (first == null) {
            periodDays = 7;
            cycleDays = 28;
        } else {
            // The stored num and re values are parsed as whole days, and a non-numeric value
            // throws NumberFormatException.
            periodDays = Integer.parseInt(first.getNum());
            cycleDays = Integer.parseInt(first.getRe());
        }
        initInsetData();
        try {
            addlistdatas();
        } catch (ParseException e) {
            // A bad date string in a stored record surfaces here as an unchecked exception.
            throw new RuntimeException(e);
        }
        initViews();
    }

    private void initViews() {
        hgAdapter = new HomePageAdapter(getContext(), listdata, listStr);
        mgridview.setAdapter(hgAdapter);
    }

    public List<DateGrid> getCurrentListData() {
        // Returns the live list, not a copy; each rebuild assigns a new list, so an old reference
        // keeps stale cells.
        return listdata;
    }

    public LocalDate getCurrentPickTime() {
        return pickTime;
    }

    /**
     * Ensures at least one record exists, then appends projected records spaced cycleDays apart.
     */
    public void initInsetData() {
        MenstrualPeriod first = LitePal.findFirst(MenstrualPeriod.class);
        //存储首次设置时间
        MenstruationTimeRepository repository = MenstruationTimeRepository.getInstance();
        LocalDate now = new LocalDate();
        if (first == null) {
            // Without stored settings, a seed record starts on the currently picked date.
            firstSettingTime = pickTime == null ? "" : pickTime.toString("yyyy-MM-dd");
            periodDays = 7;
            cycleDays = 28;
        } else {
            firstSettingTime = first.getStartTime();
            periodDays = Integer.parseInt(first.getNum());
            cycleDays = Integer.parseInt(first.getRe());
        }
        //判断数据库是否为空，为空则插入初始值
        listStr = repository.findAll();
        MenstruationTime lastTime = new MenstruationTime();
        // An empty repository is seeded with one record, so getState has a record to read.
        if (listStr.size() <= 0) {
            lastTime.setStartTime(firstSettingTime);
            lastTime.setMenCount(cycleDays);
            lastTime.setCycle(periodDays);
            repository.save(lastTime);
            listStr.add(lastTime);
        } else {
            lastTime = listStr.get(listStr.size() - 1);
        }
        String nextStardDate = DataUtil.getDateStr(lastTime.getStartTime(), lastTime.getMenCount(), true);
        //如果当前已经过了下次来大姨妈的时间则更新数据库
        int days = DataUtil.compareDate(nextStardDate, now);
        if (days >= 0) {
            // Example: days 30 with cycleDays 28 gives 30 / 28 + 1 = 2 records, the first at the
            // projected date and the next cycleDays later, each saved and appended.
            int count = days / cycleDays + 1;
            for (int i = 0; i < count; i++) {
                MenstruationTime time = new MenstruationTime();
                time.setStartTime(nextStardDate);
                time.setCycle(periodDays);
                time.setMenCount(cycleDays);
                repository.save(time);
                listStr.add(time);
                nextStardDate = DataUtil.getDateStr(nextStardDate, cycleDays, true);
            }
        }
    }

    /**
     * 刷新日期
     *
     * @param date
     */
    public void refreshDate(LocalDate date) {
        // Rebuilds only on a change of month or year, so a date in the same month keeps the grid
        // and its selection.
        if (pickTime == null || pickTime.getMonthOfYear() != date.getMonthOfYear() || pickTime.getYear() != date.getYear()) {
            pickTime = date;
            initData();
        }
    }

    /**
     * 刷新 日期时间
     */
    public void refreshDateNoInit(int selection) {

        if (hgAdapter == null) {
            return;
        }
        // A selection of -1 keeps the adapter's current selection and only redraws.
        if (selection != -1) {
            hgAdapter.setSeclection(selection);
        }

        hgAdapter.notifyDataSetChanged();
    }

    /**
     * 选取 当天
     */
    public void today() {
        // Selects the cell flagged as today; in a month without today nothing changes.
        for (int i = 0; i < listdata.size(); i++) {
            if (listdata.get(i).isToday()) {
                hgAdapter.setSeclection(i);
                hgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike refreshDate(LocalDate), this always rebuilds for the current pickTime.
     */
    public void refreshDate() {
        initData();
    }

}
