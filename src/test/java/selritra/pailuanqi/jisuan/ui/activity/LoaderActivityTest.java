package selritra.pailuanqi.jisuan.ui.activity;

import android.os.Looper;

import com.lantetia.lijia.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoaderActivityTest {

    @Test
    public void wizardStoresItsThreeAnswersOnTheLastPage() {
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            activity.findViewById(R.id.iv_load_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        MenstrualPeriod period = LitePal.findFirst(MenstrualPeriod.class);
        assertEquals(new LocalDate().toString(), period.getStartTime());
        assertEquals("7", period.getNum());
        assertEquals("28", period.getRe());
        assertEquals(1, MenstruationTimeRepository.getInstance().findAll().size());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
