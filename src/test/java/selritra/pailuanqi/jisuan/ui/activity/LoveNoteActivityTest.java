/*
 * Checks LoveNoteActivity's list of entries for one day, stored as JSON in a Love row. open saves
 * the entries before starting the activity with the pickTime and pickTimeDay extras. Changes are
 * made through the Wheels helper and read back with storedTimes. The looper is paused, so posted
 * work runs only when something drives it. The last test checks that changing the measure also
 * moves the day between the green and red lists in ColorTime.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantetia.lijia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selritra.pailuanqi.jisuan.bean.ColorTime;
import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.LoveModel;
import selritra.pailuanqi.jisuan.view.Wheels;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoveNoteActivityTest {

    private static final String DAY = "2026-05-01";
    private LoveNoteActivity activity;

    private void open(LoveModel... entries) {
        Love love = new Love();
        love.setTime(DAY);
        // The entries are saved as a Gson JSON array in the row's content, the same form
        // storedTimes parses back.
        love.setContent(new Gson().toJson(Arrays.asList(entries)));
        love.save();
        Intent intent = new Intent().putExtra("pickTime", DAY).putExtra("pickTimeDay", "1");
        activity = Robolectric.buildActivity(LoveNoteActivity.class, intent).setup().get();
    }

    private void clickEntry(int position) {
        ListView list = activity.findViewById(R.id.lv_aiai);
        // A fresh row view is built from the adapter and clicked directly; it is not laid out in
        // the list.
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static List<String> storedTimes() {
        // Parses the saved content back into models and keeps only each one's time string, in
        // stored order.
        List<LoveModel> models = new Gson().fromJson(LitePal.where("time = ?", DAY).findFirst(Love.class).getContent(),
                new TypeToken<List<LoveModel>>() {
                }.getType());
        List<String> times = new ArrayList<>();
        for (LoveModel model : models) {
            times.add(model.getTime());
        }
        return times;
    }

    private static LoveModel[] entriesAfterOneWithoutTime() {
        // The first entry has an empty time; the tests check how saving treats the entries after
        // it.
        return new LoveModel[]{new LoveModel("无措施", "", ""), new LoveModel("安全套", "8时", ""), new LoveModel("避孕药", "9时", "")};
    }

    @Test
    public void deletingAnEntryPastOneWithoutTimeIsSaved() {
        open(entriesAfterOneWithoutTime());
        clickEntry(2);
        Wheels.click(R.id.tv_delete);
        // After deleting the 9时 entry, only 8时 is stored; the entry without a time is not kept
        // either.
        assertEquals(Arrays.asList("8时"), storedTimes());
    }

    @Test
    public void addingAnEntryPastOneWithoutTimeIsSaved() {
        open(entriesAfterOneWithoutTime());
        activity.findViewById(R.id.ll_add_aiai).performClick();
        Wheels.click(R.id.tv_ok);
        List<String> times = storedTimes();
        assertEquals(3, times.size());
        // The new entry lands third, after 8时 and 9时; the time-less entry is again not in the
        // stored list.
        assertEquals(Arrays.asList("8时", "9时"), times.subList(0, 2));
    }

    @Test
    public void changingTheMeasureMovesTheDayToTheOtherColour() {
        ColorTime colorTime = new ColorTime();
        // The day starts in the green list alongside 2026-05-02, which must stay there.
        colorTime.setGreenTimeContent(new Gson().toJson(Arrays.asList(DAY, "2026-05-02")));
        colorTime.save();
        open(new LoveModel("避孕药", "8时", ""));
        clickEntry(0);
        View measures = Wheels.front().findViewById(R.id.pw_cuoshi);
        // The down, move and up events drag the measure wheel by 1000 px; that is enough to reach
        // its top row.
        long t = SystemClock.uptimeMillis();                       // drag to the top row, 无措施
        measures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        measures.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        measures.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 1000, 0));
        Wheels.click(R.id.tv_ok);

        colorTime = LitePal.findFirst(ColorTime.class);
        // With no measure, the day leaves the green list while 2026-05-02 stays, and the day is
        // added to the red list.
        assertEquals("[\"2026-05-02\"]", colorTime.getGreenTimeContent());
        assertEquals("[\"" + DAY + "\"]", colorTime.getRedTimeContent());
    }
}
