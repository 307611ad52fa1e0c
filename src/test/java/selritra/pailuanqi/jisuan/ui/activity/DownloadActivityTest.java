/*
 * DownloadActivity reads its rows from static lists on AnalysisFragment (periods) and
 * StatisticsFragment (days, plus the month label). Each of its two buttons starts ExcelActivity
 * with one of those lists as a parcelable extra. The test fills the statics before building the
 * activity. It then checks that the days button does nothing while its list is empty and passes
 * the rows once it has one.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;

import com.lantetia.lijia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selritra.pailuanqi.jisuan.bean.ExportPeriod;
import selritra.pailuanqi.jisuan.bean.ExportDay;
import selritra.pailuanqi.jisuan.ui.fragment.AnalysisFragment;
import selritra.pailuanqi.jisuan.ui.fragment.StatisticsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Test
    public void opensTheExportWithTheTabsRows() {
        // The lists are static and outlive other tests, so they are cleared before one known row
        // is added.
        AnalysisFragment.list1.clear();
        AnalysisFragment.list1.add(new ExportPeriod());
        StatisticsFragment.list2.clear();
        StatisticsFragment.date = "2023年03月";
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();

        // No statistics rows yet: the tap does nothing.
        activity.findViewById(R.id.z2).performClick();
        // No Intent is started when the statistics list is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.z1).performClick();
        Intent periods = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExcelActivity.class.getName(), periods.getComponent().getClassName());
        // The period list travels under the extra key list1, and ExcelActivity reads it under that
        // name.
        assertEquals(1, periods.getParcelableArrayListExtra("list1").size());

        // The row is added after the activity was built, so the button reads the static list when
        // it is tapped, not at creation.
        StatisticsFragment.list2.add(new ExportDay());
        activity.findViewById(R.id.z2).performClick();
        Intent days = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, days.getParcelableArrayListExtra("list2").size());
        // The month label goes along unchanged, so ExcelActivity can name the statistics sheet
        // after it.
        assertEquals("2023年03月", days.getStringExtra("date"));
    }
}
