/*
 * Opens IntroductActivity and checks that its title view shows the glossary heading and that
 * tapping the back image finishes the activity.
 */
package selritra.pailuanqi.jisuan.ui.fragment.activity;

import android.widget.TextView;

import com.lantetia.lijia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntroductActivityTest {

    @Test
    public void glossaryShowsItsTitleAndBackCloses() {
        IntroductActivity activity = Robolectric.buildActivity(IntroductActivity.class).setup().get();
        assertEquals("名词解释", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The click alone must leave the activity finishing.
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
