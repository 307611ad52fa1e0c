package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private String handedOnTo() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Intent next = shadowOf(start).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensFirstUseThenStoredSetupOpensMainScreen() {
        assertEquals(NewLoadActivity.class.getName(), handedOnTo());

        MenstrualPeriod period = new MenstrualPeriod();
        period.setStartTime("2026-12-01");
        period.setNum("5");
        period.setRe("28");
        period.setKey("3");
        period.save();
        assertEquals(MainActivity.class.getName(), handedOnTo());
    }
}
