/*
 * Handles the setup wizard's next button: before the last page it only turns the page, and on the
 * last one it reads the three fragments' answers, saves or updates the period record and rebuilds
 * the stored cycle start dates. The activity's position, fragments, period and key fields act as
 * shared state, so position must be kept current by the page listener. It ends by opening the main
 * screen and closing the wizard.
 */
package app.common.core.listener.activity;

import android.content.Intent;
import android.view.View;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.ui.activity.LoaderActivity;
import selritra.pailuanqi.jisuan.ui.activity.MainActivity;
import selritra.pailuanqi.jisuan.ui.activity.NewLoadActivity;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;

/**
 * Turns to the next page; on the last one it stores the three answers (start date, period length,
 * cycle length) the way the first-use screen does and opens the main screen.
 */
public class LoaderNextClickListener implements View.OnClickListener {

    private final LoaderActivity activity;

    public LoaderNextClickListener(LoaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.position < activity.fragments.size() - 1) {
            activity.viewPager.setCurrentItem(activity.position + 1);
            return;
        }
        // Fragments 0, 1 and 2 answer in that order with the start date (yyyy-MM-dd), the period
        // length and the cycle length; a non-number in the last two throws NumberFormatException.
        String date = activity.fragments.get(0).getDateDatas();
        int num = Integer.parseInt(activity.fragments.get(1).getDateDatas());
        int cycle = Integer.parseInt(activity.fragments.get(2).getDateDatas());

        // An existing record is changed in place and updated; without one a new record is built
        // and inserted.
        MenstrualPeriod period = activity.period == null ? new MenstrualPeriod() : activity.period;
        if (!"3".equals(activity.key)) {
            period.setKey("3");
        }
        period.setStartTime(date);
        period.setNum(String.valueOf(num));
        period.setRe(String.valueOf(cycle));
        if (activity.period == null) {
            period.save();
        } else {
            period.updateAll();
        }

        MenstruationTimeRepository repository = MenstruationTimeRepository.getInstance();
        repository.deleteAll();
        // Whole days from today to the start date; the sign is dropped below, so a past or future
        // start gives the same count.
        int betweenDays = Days.daysBetween(new LocalDate(),
                LocalDate.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd"))).getDays();
        // One row per whole cycle between today and the start, plus the start itself: a start 60
        // days away with a 28-day cycle gives 60 / 28 + 1 = 3 rows. A cycle length of 0 throws
        // ArithmeticException here.
        int insertCount = Math.abs(betweenDays) / cycle + 1;
        for (int i = 0; i < insertCount; i++) {
            MenstruationTime time = new MenstruationTime();
            time.setStartTime(date);
            time.setCycle(num);
            time.setMenCount(cycle);
            // Each following row starts from the date getDateStr derives from the current one and
            // the cycle length.
            date = NewLoadActivity.getDateStr(date, cycle);
            repository.save(time);
        }
        // CLEAR_TOP closes any activities above an existing MainActivity in the task; finish then
        // closes the wizard itself.
        activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
