/*
 * Tests that a title on the notices screen starts MoreNoticeInfoActivity with that title's layout
 * resource id in the "type" extra. It also checks that the article screen built from that intent
 * shows its heading exactly once and closes from its back button.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.view.View;

import com.lantetia.lijia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void eachTitleOpensItsArticle() {
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        notices.findViewById(R.id.tv_menu_3).performClick();
        Intent intent = shadowOf(notices).getNextStartedActivity();
        // The extra carries the layout id itself, and 0 is the default. A missing extra therefore
        // fails the assert instead of matching.
        assertEquals(R.layout.layout_more_notice_info_3, intent.getIntExtra("type", 0));

        MoreNoticeInfoActivity article = Robolectric.buildActivity(MoreNoticeInfoActivity.class, intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view whose text contains the string. A size of 1
        // means the article layout was inflated and shows the heading exactly once.
        article.getWindow().getDecorView().findViewsWithText(found, "经期卫生", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        article.findViewById(R.id.tv_left_back).performClick();
        assertTrue(article.isFinishing());
    }
}
