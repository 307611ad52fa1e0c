/*
 * Shows a yearly analysis of stored period records and lets the user export them. onStart calls
 * refreshData. That runs initDate, which sets nowLd and menstrualDao and rebuilds the YEAR
 * choices, and then initAdatperDate, which builds the export rows and the list adapter. The order
 * matters because the second step reads all three values. The year picker dialog writes
 * currentIndex, which picks the entry of YEAR whose records fill the list. The download button
 * sends the static list1 rows to ExcelActivity.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantetia.lijia.R;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.adapter.DailyAnalysisAdapter;
import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.bean.ExportPeriod;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.ui.activity.ExcelActivity;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.view.WheelView;
import selritra.pailuanqi.jisuan.ui.fragment.util.DataUtil;

/**
 * 日经分析界面的Fragment
 */
public class AnalysisFragment extends BasicFragment {

    private TextView tvEmptyState;//数据为空的提示

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private ListView lvAnalysis;

    private ImageView download;

    /**
     * Year strings offered by the picker and rebuilt by initDate. currentIndex is the chosen
     * position in YEAR and keeps its value across refreshes.
     */
    private String[] YEAR;
    private int currentIndex = 0;

    /**
     * Export rows for every stored record, cleared and refilled by each initAdatperDate call. The
     * list is static, so all instances share it, and it is the list handed to ExcelActivity.
     */
    public static final ArrayList<ExportPeriod> list1 = new ArrayList<>();
    private TextView timeLocal;

    private LocalDate nowLd;

    /**
     * Index last reported by the year wheel. It becomes currentIndex only when the dialog's
     * confirm button is pressed.
     */
    private int caCheIndex;

    private MenstruationTimeRepository menstrualDao;

    private boolean ss = false;

    public AnalysisFragment() {
    }

    //获得所需数据
    private void initDate() {
        // nowLd fixes "today" for this method and for the filtering in initAdatperDate until the
        // next refresh.
        nowLd = new LocalDate();

        List<String> years = new ArrayList<>();

        // Assigned here rather than at construction, so initAdatperDate must not run before
        // initDate.
        menstrualDao = MenstruationTimeRepository.getInstance();

        List<MenstruationTime> list = menstrualDao.findAll();

        MenstrualPeriod menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);

        int menstruationCycle = 28;
        if (menstrualPeriod == null) {
            menstruationCycle = 28;
        } else {
            menstruationCycle = Integer.parseInt(menstrualPeriod.getRe());
        }
        // YEAR is rebuilt on every call. With no records it holds the current year alone.
        if (list != null) {
            int size = list.size();

            if (size > 0) {
                MenstruationTime lastRecord = list.get(list.size() - 1);

                String startTime = lastRecord.getStartTime();
                String finishTime = DataUtil.getDateStr(startTime, lastRecord.getMenCount(), true);
                int i = DataUtil.compareDate(finishTime, nowLd);
                int month = 0;
                int day = 0;
                if (i > 0) {
                    int j = i / menstruationCycle + 1;
                    String nextStart = DataUtil.getDateStr(finishTime, menstruationCycle * j, true);
                    LocalDate nextStartDate = new LocalDate(nextStart);
                    month = nextStartDate.getMonthOfYear();
                    day = nextStartDate.getDayOfMonth();
                } else {
                    LocalDate nextStartDate = new LocalDate(finishTime);
                    month = nextStartDate.getMonthOfYear();
                    day = nextStartDate.getDayOfMonth();
                }
            }
            //筛选出到今天为止已经过去的月份
            String yearIfAny = "";
            // Walks from the last record to the first, dropping each record for which
            // compareDate(nowLd, start shifted by getCycle()) is positive. A kept record's year is
            // appended whenever it differs from the year appended just before, so consecutive
            // records in the same year yield one entry.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (DataUtil.compareDate(nowLd, DataUtil.getDateStr(list.get(i).getStartTime(), list.get(i).getCycle(), true)) > 0) {
                    list.remove(i);
                } else {
                    MenstruationTime record = list.get(i);
                    LocalDate periodDate = new LocalDate(record.getStartTime());
                    if (!yearIfAny.equals(periodDate.toString("yyyy"))) {
                        yearIfAny = periodDate.toString("yyyy");
                        years.add(yearIfAny);
                    }
                }
            }
            if (years.size() <= 0) {
                years.add(nowLd.toString("yyyy"));
            }
            YEAR = years.toArray(new String[]{});
        }

    }

    private void showPopWindow() {
        @SuppressLint("InflateParams") final View popV = LayoutInflater.from(getContext()).inflate(R.layout.pop_calendar, null);

        // A new dialog and wheel are built on each tap, so the wheel always lists the current
        // YEAR.
        final Dialog popWindow = new Dialog(getContext(), R.style.my_dialog_style);
        popWindow.setContentView(popV);
        popWindow.setCanceledOnTouchOutside(true);

        // Confirm subtracts one from the wheel index, clamped at 0, to get a YEAR position, then
        // reloads the list. If the wheel was not moved in this dialog, caCheIndex still holds the
        // value it was last given (initially 0).
        popV.findViewById(R.id.bt_determine).setOnClickListener(v -> {
            currentIndex = Math.max((caCheIndex - 1), 0);
            initAdatperDate();
            popWindow.dismiss();
        });
        WheelView wheelViewYear = popV.findViewById(R.id.yuear_wheel);
        wheelViewYear.setOffset(1);
        wheelViewYear.setItems(Arrays.asList(YEAR));
        // Opens the wheel on the year currently shown.
        wheelViewYear.setSeletion(currentIndex);
        wheelViewYear.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                caCheIndex = selectedIndex;
            }
        });


        popWindow.show();

    }


    /**
     * Finishes the hosting activity, not just this fragment.
     */
    public void backHome(View v) {
        requireActivity().finish();
    }

    @SuppressLint("SetTextI18n")
    public void initAdatperDate() {

        // All records are read again, so list1 covers every stored record, whatever year is
        // selected and whatever initDate filtered.
        List<MenstruationTime> list = menstrualDao.findAll();

        List<MenstruationTime> records = new ArrayList<>(list);

        // Cleared first so that repeated refreshes do not append duplicate rows to the shared
        // static list.
        list1.clear();
        int i = 0;
        for (MenstruationTime record : records) {
            ExportPeriod row = new ExportPeriod();
            LocalDate periodDate = new LocalDate(record.getStartTime());
            // getCycle() fills the period length column and getMenCount() fills the cycle length
            // column. The range end below is getDateStr applied to the start with getCycle() - 1.
            row.periodLength = String.valueOf(record.getCycle());
            row.cycleLength = String.valueOf(record.getMenCount());
            String startTime = record.getStartTime();
            String finishTime = DataUtil.getDateStr(startTime, record.getCycle() - 1, true);
            LocalDate finish = new LocalDate(finishTime);
            row.periodRange = periodDate.toString("MM-dd") + "~" + finish.toString("MM-dd");


            // The window runs 19 to 10 days before the next start, as on screen: the next record's
            // start, or for the last record the start its cycle length predicts.
            MenstruationTime nextRecord = i + 1 < list.size() ? list.get(i + 1) : null;
            LocalDate nextStart = nextRecord != null ? new LocalDate(nextRecord.getStartTime()) : periodDate.plusDays(record.getMenCount());
            // Example: a next start of 03-29 gives the range 03-10~03-19.
            LocalDate fertileStart = nextStart.minusDays(19);
            LocalDate fertileEnd = nextStart.minusDays(10);
            row.fertileRange = fertileStart.toString("MM-dd") + "~" + fertileEnd.toString("MM-dd");

            // Pads one-digit months, so March 2023 reads 2023.03 while November reads 2023.11.
            if (String.valueOf(periodDate.getMonthOfYear()).length() == 1) {
                row.date = periodDate.getYear() + ".0" + periodDate.getMonthOfYear();
            } else {
                row.date = periodDate.getYear() + "." + periodDate.getMonthOfYear();
            }

            list1.add(row);

            i++;
        }
        List<MenstruationTime> yearRecords;
        try {
            // If the lookup with currentIndex throws, for instance because YEAR has become shorter
            // than currentIndex since the last refresh, the index steps back by one and the lookup
            // is retried once.
            yearRecords = menstrualDao.findByStartTime(YEAR[currentIndex]);//用于显示历史记录
        } catch (Exception e) {
            currentIndex--;
            yearRecords = menstrualDao.findByStartTime(YEAR[currentIndex]);
        }

        List<MenstruationTime> pastRecords = new ArrayList<>(yearRecords);//用于排除未来的月份


        // Iterating backwards keeps indices valid while removing. This pass shifts each start by
        // getMenCount(), where initDate shifts by getCycle(), and drops records for which
        // compareDate returns a positive value.
        for (int k = pastRecords.size() - 1; k >= 0; k--) {
            if (DataUtil.compareDate(nowLd, DataUtil.getDateStr(pastRecords.get(k).getStartTime(), pastRecords.get(k).getMenCount(), true)) > 0) {
                pastRecords.remove(k);
            }
        }

        ArrayList<String> periodLengths = new ArrayList<>();
        ArrayList<String> cycleLengths = new ArrayList<>();
        for (MenstruationTime record : pastRecords) {
            periodLengths.add(String.valueOf(record.getCycle()));
            cycleLengths.add(String.valueOf(record.getMenCount()));
        }
        // maxPeriodRepeats ends as the highest number of times any one period length occurs. For
        // example, 28, 28, 30 gives 2.
        int maxPeriodRepeats = 0;
        for (String aS : periodLengths) {
            if (Collections.frequency(periodLengths, aS) > maxPeriodRepeats) {
                maxPeriodRepeats = Collections.frequency(periodLengths, aS);
            }
        }

        int maxCycleRepeats = 0;
        for (String aS : cycleLengths) {
            if (Collections.frequency(cycleLengths, aS) > maxCycleRepeats) {
                maxCycleRepeats = Collections.frequency(cycleLengths, aS);
            }
        }

        // The empty state depends only on pastRecords. The adapter below is set with both lists
        // either way.
        timeLocal.setText(YEAR[currentIndex] + "年");
        if (pastRecords.isEmpty()) {
            tvEmptyState.setVisibility(View.VISIBLE);
            lvAnalysis.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
        } else {
            tvEmptyState.setVisibility(View.GONE);
            lvAnalysis.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
        }
        List<MenstruationTime> pairedRecords = new ArrayList<>();

        // The record after the year's first entry in records is put in front. If that entry is the
        // last one in records, nothing is prepended.
        if (!yearRecords.isEmpty()) {
            //补充下上个月的
            MenstruationTime firstOfYear = yearRecords.get(0);
            // If no entry in records has the same start time, nextRecord stays firstOfYear, and
            // that record is the one prepended.
            MenstruationTime nextRecord = firstOfYear;
            for (MenstruationTime record : records) {
                if (TextUtils.equals(record.getStartTime(), firstOfYear.getStartTime())) {
                    int index = records.indexOf(record);
                    nextRecord = records.size() > index + 1 ? records.get(index + 1) : null;
                    break;
                }
            }
            if (nextRecord != null) {
                pairedRecords.add(0, nextRecord);
            }
            pairedRecords.addAll(yearRecords);
            // The adapter receives the filtered year records and the unfiltered year list, with
            // the neighbouring record in front.
            DailyAnalysisAdapter adapter = new DailyAnalysisAdapter(pastRecords, pairedRecords, getContext());
            lvAnalysis.setAdapter(adapter);
        } else {
            pairedRecords.addAll(yearRecords);
            DailyAnalysisAdapter adapter = new DailyAnalysisAdapter(pastRecords, pairedRecords, getContext());
            lvAnalysis.setAdapter(adapter);
        }


        // The listener is replaced on each refresh. When clicked, it sends list1 as it stands
        // then, under the extra key list1.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ExcelActivity.class);
                intent.putParcelableArrayListExtra("list1", list1);
                startActivity(intent);
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fenxi, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment rereads storage and recomputes YEAR
        // before the list is rebuilt.
        refreshData();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before the first refresh in onStart writes to them.
        view.findViewById(R.id.ll_check_time).setOnClickListener(v -> showPopWindow());
        tvEmptyState = view.findViewById(R.id.tv_empty_state);
        timeLocal = view.findViewById(R.id.time_local);
        lvAnalysis = view.findViewById(R.id.lv_analysis);
        download = view.findViewById(R.id.download);
    }

    @Override
    public void initLazy() {
    }

    public void refreshData() {
        // initDate must run first because it sets nowLd, menstrualDao and YEAR, which
        // initAdatperDate reads.
        initDate();
        initAdatperDate();
    }

}
