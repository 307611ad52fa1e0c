/*
 * Drives the settings tab of MainActivity against StandInCloud, which the tests fill with cloud
 * rows and read back after sign-in, logout, account deletion and a VIP purchase. Each test seeds
 * LitePal through openSettings and sets JVM system properties for the sign-in and pay flows. It
 * then taps a view and asserts on toasts, UserManager state, local rows, cloud rows and the next
 * started activity. The looper is paused, so queued main-thread work runs only when a test idles
 * it or waits through toastShown.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantetia.lijia.R;
import com.lantetia.lijia.net.data.StandInCloud;
import com.lantetia.lijia.net.data.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.ui.activity.MainActivity;
import selritra.pailuanqi.jisuan.ui.activity.NewLoadActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingFragmentTest {

    @BeforeClass
    public static void cloud() throws Exception {
        // Started once for the whole class, before any test puts rows into it or waits on it.
        StandInCloud.start();
    }

    @After
    public void signOutOfTheStandIn() {
        // System properties are global to the JVM, so a uid or pay domain set by one test would
        // still be present in the next; cancelledSignInStaysSignedOut expects a cancel with none
        // of them set.
        System.clearProperty("umeng.signin.uid");
        System.clearProperty("umeng.signin.name");
        System.clearProperty("wxpay.domain");
    }

    /** The app after first-use setup, on the settings tab. */
    private Activity openSettings(String signedInUid) {
        // The helper saves a settings row and one cycle row, both starting on the same day with 5
        // and 28, so the app starts past first-use setup.
        MenstrualPeriod period = new MenstrualPeriod();
        period.setStartTime("2024-02-01");
        period.setNum("5");
        period.setRe("28");
        period.save();
        MenstruationTime time = new MenstruationTime();
        time.setStartTime("2024-02-01");
        time.setCycle(5);
        time.setMenCount(28);
        time.save();
        // With a uid, user info is saved before the activity starts, with the name equal to the
        // uid and an empty icon URL, so the tab opens signed in; with null it opens signed out.
        if (signedInUid != null) {
            Map<String, String> auth = new HashMap<>();
            auth.put("uid", signedInUid);
            auth.put("name", signedInUid);
            auth.put("iconurl", "");
            UserManager.saveUserInfo(auth);
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_setting);
        // Under the paused looper the tab switch stays queued until this idle runs it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean toastShown(String text) throws InterruptedException {
        // Passes the check to StandInCloud.await and returns its answer, so a toast shown after
        // background work can still be matched; only the latest toast is compared, so a text
        // replaced by a later toast is not seen.
        return StandInCloud.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInMergesTheCloudRecordsAndShowsTheUser() throws Exception {
        // The cloud content is a JSON string, not a nested object: settings of 6 and 30 and one
        // cycle starting a month before the local one, so a merge should leave two distinct
        // cycles.
        StandInCloud.put("LijiaMenstData", new JSONObject().put("user", "wx-sync").put("content",
                new JSONObject().put("period_startTime", "2024-01-01").put("period_key", "").put("period_num", "6")
                        .put("period_re", "30").put("list", new JSONArray().put(new JSONObject()
                                .put("menst_startTime", "2024-01-01").put("menst_cycle", 6).put("menst_count", 30)))
                        .toString()));
        // One note row with mood index "2", which the test later expects to find as a local Mood.
        StandInCloud.put("LijiaUserNoteData", new JSONObject().put("user", "wx-sync").put("content",
                new JSONArray().put(new JSONObject().put("time", "2024-01-03").put("mood", "2")).toString()));
        Activity activity = openSettings(null);
        // Set after openSettings and before the tap, so the activity starts signed out and the tap
        // signs in with this uid and display name.
        System.setProperty("umeng.signin.uid", "wx-sync");
        System.setProperty("umeng.signin.name", "小花");

        activity.findViewById(R.id.tvLogin).performClick();

        assertTrue(toastShown("数据同步完成"));
        assertTrue(UserManager.isLoggedIn());
        assertEquals("小花", text(activity, R.id.tvLoginName));
        assertEquals("退出登录", text(activity, R.id.tvLogin));
        // Each start date found exactly once shows that the merge added the cloud cycle without
        // duplicating the local one.
        assertEquals(1, LitePal.where("startTime = ?", "2024-01-01").find(MenstruationTime.class).size());
        assertEquals(1, LitePal.where("startTime = ?", "2024-02-01").find(MenstruationTime.class).size());
        assertEquals("2", LitePal.where("time = ?", "2024-01-03").findFirst(Mood.class).getIndex());
        // The uploaded content holding both dates shows the merged records were also written back
        // to the uid's cloud row.
        String uploaded = StandInCloud.rows("LijiaMenstData", "user", "wx-sync").getJSONObject(0).getString("content");
        assertTrue(uploaded.contains("2024-01-01") && uploaded.contains("2024-02-01"));
    }

    @Test
    public void cancelledSignInStaysSignedOut() throws Exception {
        Activity activity = openSettings(null);

        // No uid property is set here; the test expects the cancel toast and the login label
        // unchanged.
        activity.findViewById(R.id.tvLogin).performClick();

        assertTrue(toastShown("取消登录"));
        assertFalse(UserManager.isLoggedIn());
        assertEquals("登录", text(activity, R.id.tvLogin));
    }

    @Test
    public void logoutWithWipeClearsLocalDataAndReturnsToFirstUse() throws Exception {
        Activity activity = openSettings("wx-out");

        // While signed in, the same label opens a confirmation dialog instead of signing in.
        activity.findViewById(R.id.tvLogin).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The box is ticked before confirming, and the test then expects both local tables empty.
        dialog.findViewById(R.id.check_box).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the queued logout work and the activity switch run before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(UserManager.isLoggedIn());
        assertEquals(0, LitePal.findAll(MenstruationTime.class).size());
        assertEquals(0, LitePal.findAll(MenstrualPeriod.class).size());
        assertEquals(NewLoadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheAccountDeletesCloudAndLocalData() throws Exception {
        // Cloud rows with empty content for the uid, so the test can check that deletion removes
        // them.
        StandInCloud.put("LijiaMenstData", new JSONObject().put("user", "wx-del").put("content", "{\"list\":[]}"));
        StandInCloud.put("LijiaUserNoteData", new JSONObject().put("user", "wx-del").put("content", "[]"));
        Activity activity = openSettings("wx-del");

        activity.findViewById(R.id.text_zhuxiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(toastShown("注销成功"));
        // Finishing is awaited on its own, since it may come after the success toast.
        assertTrue(StandInCloud.await(activity::isFinishing));
        assertEquals(0, StandInCloud.rows("LijiaMenstData", "user", "wx-del").length());
        assertEquals(0, StandInCloud.rows("LijiaUserNoteData", "user", "wx-del").length());
        assertEquals(0, LitePal.findAll(MenstruationTime.class).size());
        assertFalse(UserManager.isLoggedIn());
        assertEquals(NewLoadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipPurchaseWithoutWeChatPayLeavesTheUserUnpaid() throws Exception {
        Activity activity = openSettings(null);
        System.setProperty("umeng.signin.uid", "wx-pay");
        // The pay domain points at port 1 on the local host, where the test expects the payment to
        // fail.
        System.setProperty("wxpay.domain", "localhost:1");

        activity.findViewById(R.id.layout_vip).performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        payDialog.findViewById(R.id.tv_ok).performClick();

        assertTrue(toastShown("支付失败！"));
        assertFalse(UserManager.isVip());
        // No LantetiaVipModel row for the uid and the VIP entry still visible show nothing was
        // recorded as paid.
        assertEquals(0, StandInCloud.rows("LantetiaVipModel", "user_id", "wx-pay").length());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layout_vip).getVisibility());
    }
}
