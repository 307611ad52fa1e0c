/*
 * Builds HomeMonthView for chosen months and reads each day cell's state to check phases taken
 * from stored MenstruationTime rows and, past them, from the MenstrualPeriod settings. setUp
 * resets both tables and saves settings of 6 and 32 with two cycle rows. The second test builds
 * the current month and reads back, through MenstruationTimeRepository, the cycle rows appended up
 * to today.
 */
package selritra.pailuanqi.jisuan.ui.fragment.adapter;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import selritra.pailuanqi.jisuan.bean.DateGrid;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;

/** The calendar's phase of a day (0 period, 1 fertile, 2 safe, 3 ovulation). */
@RunWith(RobolectricTestRunner.class)
public class HomeMonthViewTest {

    @Before
    public void setUp() {
        // The LitePal stand-in keeps its database between tests.
        LitePal.deleteAll(MenstrualPeriod.class);
        LitePal.deleteAll(MenstruationTime.class);
        MenstrualPeriod settings = new MenstrualPeriod();
        settings.setStartTime("2024-01-01");
        settings.setNum("6");
        settings.setRe("32");
        settings.save();
        save("2024-01-01", 30, 5);
        save("2024-01-31", 28, 5);
    }

    /**
     * setMenCount receives the cycle length and setCycle the period length.
     */
    private static void save(String start, int cycleLength, int periodLength) {
        MenstruationTime time = new MenstruationTime();
        time.setStartTime(start);
        time.setMenCount(cycleLength);
        time.setCycle(periodLength);
        time.save();
    }

    /**
     * Cells with an empty title are skipped as blanks; the cell whose date equals the day gives
     * the state, and a missing cell fails the test.
     */
    private static int stateOf(LocalDate day) {
        HomeMonthView view = new HomeMonthView(RuntimeEnvironment.getApplication(), day);
        for (DateGrid grid : view.getCurrentListData()) {
            if (!grid.getTitle().isEmpty() && grid.getLocalDate().equals(day)) {
                return grid.getState();
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    @Test
    public void storedCycleUsesItsOwnLengths() {
        // 2024-01-01: 30-day cycle, 5 days of period.
        int[] expected = {0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0};
        // With a 30-day cycle the next stored start is the 31st, which is period again; ovulation
        // is 14 days before it on the 17th, fertile days run from the 12th to the 21st, and the
        // rest after the 5 period days is safe.
        HomeMonthView view = new HomeMonthView(RuntimeEnvironment.getApplication(), new LocalDate(2024, 1, 1));
        List<DateGrid> cells = view.getCurrentListData();
        assertEquals(-1, cells.get(0).getState()); // 2024-01-01 is a Monday: one leading blank
        // With one leading blank, day d sits at cell index d.
        for (int day = 1; day <= 31; day++) {
            assertEquals("day " + day, expected[day - 1], cells.get(day).getState());
        }
    }

    @Test
    public void cyclesAreAppendedUpToTodayAndLaterDaysUseTheSettings() {
        new HomeMonthView(RuntimeEnvironment.getApplication(), new LocalDate());
        List<MenstruationTime> all = MenstruationTimeRepository.getInstance().findAll();
        MenstruationTime last = all.get(all.size() - 1);
        LocalDate lastStart = LocalDate.parse(last.getStartTime());
        // Appended rows follow on from 2024-01-31 + 28 in steps of the setting (32, 6) until today.
        assertEquals("2024-02-28", all.get(2).getStartTime());
        assertEquals(32, last.getMenCount());
        assertEquals(6, last.getCycle());
        // The last row starts on or before today and its 32 days reach past today, so appending
        // stopped at the cycle covering today.
        assertEquals(true, !lastStart.isAfter(new LocalDate()) && lastStart.plusDays(32).isAfter(new LocalDate()));
        // Equal counts show the appended rows were also saved to the database.
        assertEquals(all.size(), LitePal.findAll(MenstruationTime.class).size());

        // Beyond the stored rows: predicted cycles of 32 days, 6 of them period.
        LocalDate predicted = lastStart.plusDays(32 * 2);
        // predicted lies two 32-day cycles past the last stored start: offsets 0 to 5 are its 6
        // period days, 6 is safe, ovulation falls at 32 - 14 = 18, fertile runs from 13 to 22 and
        // 23 is safe again.
        assertEquals(0, stateOf(predicted.plusDays(5)));
        assertEquals(2, stateOf(predicted.plusDays(6)));
        assertEquals(1, stateOf(predicted.plusDays(32 - 19)));
        assertEquals(3, stateOf(predicted.plusDays(32 - 14)));
        assertEquals(2, stateOf(predicted.plusDays(32 - 9)));
    }
}
