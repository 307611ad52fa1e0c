/*
 * Robolectric test that steps the main screen's bottom bar through every tab, checks that the
 * pager and the bar's selection follow each click, and then checks the two-press exit. A stored
 * MenstrualPeriod setting comes first, so the activity opens with a cycle on record. The main
 * looper is drained after each step so that posted work has run before anything is asserted.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantetia.lijia.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void barSwitchesTabsAndBackLeavesOnTheSecondPress() {
        MenstrualPeriod settings = new MenstrualPeriod(); // stored by the setup screens first
        settings.setStartTime(new LocalDate().minusDays(3).toString());
        settings.setNum("5");
        settings.setRe("28");
        settings.save();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted during setup, so the pager and bar are in their
        // settled state before the first click.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pages = activity.findViewById(R.id.viewpager);
        BottomNavigationView bar = activity.findViewById(R.id.nav_view);
        // items and pageOf are parallel arrays: entry i pairs a bar item with the pager page it
        // must show. The last pair returns to page 0, so the loop ends back on the first tab.
        int[] items = {R.id.navigation_fenxi, R.id.navigation_tongji, R.id.navigation_setting, R.id.navigation_zhuye};
        int[] pageOf = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            bar.findViewById(items[i]).performClick();
            // Draining the looper after each click lets the pager's page change finish before
            // getCurrentItem is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pageOf[i], pages.getCurrentItem());
            assertEquals(items[i], bar.getSelectedItemId());
        }

        // The first back press only shows the toast checked below and leaves the activity open.
        // The second press follows at once and finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
