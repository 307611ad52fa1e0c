package selritra.pailuanqi.jisuan.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.lantetia.lijia.R;

@RunWith(RobolectricTestRunner.class)
public class CaclActivityTest {

    private static void choose(CaclActivity activity, int row) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void checksThenShowsTheFertileWindow() {
        CaclActivity activity = Robolectric.buildActivity(CaclActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        assertEquals("请选择最长周期", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.ss2);
        assertEquals("请先填写最长周期天数！", ShadowToast.getTextOfLatestToast());

        choose(activity, R.id.ss1);   // 35
        choose(activity, R.id.ss2);   // 28
        activity.findViewById(R.id.start).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.ss3);   // today
        activity.findViewById(R.id.start).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        LocalDate today = new LocalDate();
        assertEquals(today.plusDays(10).toString("yyyy-MM-dd"), next.getStringExtra("s1"));
        assertEquals(today.plusDays(24).toString("yyyy-MM-dd"), next.getStringExtra("s2"));
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, next).setup().get();
        assertEquals(today.plusDays(10).toString("yyyy年MM月dd日"), ((TextView) reward.findViewById(R.id.t1)).getText().toString());
    }
}
