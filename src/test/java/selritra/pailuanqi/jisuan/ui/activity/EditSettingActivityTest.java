/*
 * Opens EditSettingActivity for one day (the pickTime extra), taps options in its love, mood, pain
 * and symptom groups, and saves. The test first stores a Mood and a Symptom for that day. It then
 * checks how saving merges with them: the mood row is replaced, and new symptoms are added to the
 * old content. After saving, the activity returns RESULT_REFRESH_CODE and finishes. Option views
 * are found within their group because the same ids, such as t2, occur in several groups.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.bean.PainData;
import selritra.pailuanqi.jisuan.bean.Symptom;

@RunWith(RobolectricTestRunner.class)
public class EditSettingActivityTest {

    private static void click(EditSettingActivity activity, int group, int option) {
        // Searches within the group first, since ids like t2 and t3 repeat across groups.
        activity.findViewById(group).findViewById(option).performClick();
    }

    @Test
    public void savedRecordsReplaceTheDaysOldOnes() {
        // Only Mood and Symptom are cleared, so the seeded rows are the only earlier ones for
        // those tables.
        LitePal.deleteAll(Mood.class);
        LitePal.deleteAll(Symptom.class);
        Mood old = new Mood();
        old.setTime("2024-03-05");
        old.setIndex("5");
        old.save();
        Symptom oldSymptom = new Symptom();
        oldSymptom.setDateString("2024-03-05");
        oldSymptom.setContent("x");
        oldSymptom.save();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSettingActivity.class).putExtra("pickTime", "2024-03-05");
        EditSettingActivity activity = Robolectric.buildActivity(EditSettingActivity.class, intent).setup().get();
        click(activity, R.id.aiai, R.id.t2);
        click(activity, R.id.xinqing, R.id.t2);
        click(activity, R.id.tengtong, R.id.t3);
        // The first tap on t3 picks the option and the second clears it, so pain is saved as
        // unset.
        click(activity, R.id.tengtong, R.id.t3); // a second tap clears the choice
        click(activity, R.id.zhengzhuang, R.id.s1);
        click(activity, R.id.zhengzhuang, R.id.w2);
        activity.findViewById(R.id.save).performClick();

        assertEquals(EditSettingActivity.RESULT_REFRESH_CODE, Shadows.shadowOf(activity).getResultCode());
        String love = ((android.widget.TextView) activity.findViewById(R.id.aiai).findViewById(R.id.t2)).getText().toString();
        // Love stores the chosen option's display text, read from the view itself.
        assertEquals(love, LitePal.where("time = ?", "2024-03-05").findFirst(Love.class).getContent());
        // One row, not two: the seeded mood with index 5 is replaced, not joined by a new one.
        assertEquals(1, LitePal.where("time = ?", "2024-03-05").find(Mood.class).size());
        // Option t2 in the mood group is saved as index "2".
        assertEquals("2", LitePal.where("time = ?", "2024-03-05").findFirst(Mood.class).getIndex());
        // The cleared pain choice is stored as "-1".
        assertEquals("-1", LitePal.where("time = ?", "2024-03-05").findFirst(PainData.class).getIndex());
        String s1 = ((android.widget.TextView) activity.findViewById(R.id.zhengzhuang).findViewById(R.id.s1)).getText().toString();
        String w2 = ((android.widget.TextView) activity.findViewById(R.id.zhengzhuang).findViewById(R.id.w2)).getText().toString();
        // Symptoms append to the old content, each ending with '&': old "x" becomes x&, then s1's
        // text and &, then w2's text and &.
        assertEquals("x&" + s1 + "&" + w2 + "&", LitePal.where("dateString = ?", "2024-03-05").findFirst(Symptom.class).getContent());
        assertEquals(true, activity.isFinishing());
    }
}
