package com.lantetia.lijia.net.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserManagerTest {

    @BeforeClass
    public static void cloud() throws Exception {
        StandInCloud.start();
    }

    private static void signIn(String uid) {
        Map<String, String> auth = new HashMap<>();
        auth.put("uid", uid);
        auth.put("name", uid);
        auth.put("iconurl", "");
        UserManager.saveUserInfo(auth);
    }

    private static void markPeriod(String start) {
        MenstruationTime time = new MenstruationTime();
        time.setStartTime(start);
        time.setCycle(5);
        time.setMenCount(28);
        time.save();
    }

    private static void savePeriod(String start) {
        MenstrualPeriod period = new MenstrualPeriod();
        period.setStartTime(start);
        period.setNum("5");
        period.setRe("28");
        period.save();
    }

    /** Pulls the user's cloud row holding this content, as at sign-in. */
    private static boolean download(String uid, JSONObject content) throws Exception {
        // The row is put after sign-in and before the download, so it is already in the cloud when
        // downloadAllAsync looks for this user's row. True means the callback ran within 10 s.
        signIn(uid);
        StandInCloud.put("LijiaMenstData", new JSONObject().put("user", uid).put("content", content.toString()));
        AtomicBoolean done = new AtomicBoolean();
        UserManager.downloadAllAsync(() -> done.set(true));
        return StandInCloud.await(done::get);
    }

    private static boolean upload() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        UserManager.uploadAllIfNeeded(true, () -> done.set(true));
        return StandInCloud.await(done::get);
    }

    @Test
    public void editWhileSignedInIsUploadedToTheUsersOneRow() throws Exception {
        signIn("upload-user");
        MenstrualPeriod period = new MenstrualPeriod();
        period.setStartTime("2024-03-01");
        period.setNum("5");
        period.setRe("28");
        period.save();
        markPeriod("2024-03-01");
        assertTrue(upload());
        markPeriod("2024-03-29");
        assertTrue(upload());

        // Two uploads by the same user must still leave one row. The objectId kept under
        // MenstruationSync.objectIdKey is that row's id, and the row's content holds the later
        // start date.
        JSONArray rows = StandInCloud.rows("LijiaMenstData", "user", "upload-user");
        assertEquals(1, rows.length());
        assertEquals(rows.getJSONObject(0).getString("objectId"),
                PrefUtil.getString(App.getContext(), MenstruationSync.objectIdKey));
        String content = rows.getJSONObject(0).getString("content");
        assertTrue(content, content.contains("2024-03-29") && content.contains("\"period_num\":\"5\""));
        assertEquals(1, StandInCloud.rows("LijiaUserNoteData", "user", "upload-user").length());
    }

    @Test
    public void failedUploadShowsTheSyncToast() throws Exception {
        signIn("gone-user");
        // the row this device uploaded to was deleted on the cloud
        PrefUtil.putString(App.getContext(), MenstruationSync.objectIdKey, "missingrow");
        markPeriod("2024-05-01");
        // The upload still reports completion. The failure shows only as the toast and as no row
        // being created under this user.
        assertTrue(upload());

        assertTrue(StandInCloud.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("数据同步失败,请联系客服解决：")));
        assertEquals(0, StandInCloud.rows("LijiaMenstData", "user", "gone-user").length());
    }

    @Test
    public void notSignedInUploadsNothing() throws Exception {
        markPeriod("2024-06-01");
        UserManager.uploadAllIfNeeded(true, null);
        Thread.sleep(300);
        assertEquals(0, StandInCloud.rows("LijiaMenstData", "user", "default").length());
    }

    @Test
    public void newerCloudPeriodReplacesTheLocalOne() throws Exception {
        savePeriod("2024-02-01");
        // The cloud period starts 2024-03-01, later than the local 2024-02-01, so it replaces the
        // local one, and its period_num 6 becomes getNum().
        assertTrue(download("newer-user", new JSONObject().put("period_startTime", "2024-03-01").put("period_key", "3")
                .put("period_num", "6").put("period_re", "30").put("list", new JSONArray())));
        assertEquals("2024-03-01", LitePal.findFirst(MenstrualPeriod.class).getStartTime());
        assertEquals("6", LitePal.findFirst(MenstrualPeriod.class).getNum());
    }

    @Test
    public void cloudRowWithoutAPeriodStillRestoresItsRecords() throws Exception {
        savePeriod("2024-02-01");
        // The content has only a list of one record and no period keys. The record is saved as a
        // MenstruationTime, while the local 2024-02-01 period stays.
        assertTrue(download("no-period-user", new JSONObject().put("list", new JSONArray().put(new JSONObject()
                .put("menst_startTime", "2024-01-01").put("menst_cycle", 5).put("menst_count", 28)))));
        assertEquals(1, LitePal.where("startTime = ?", "2024-01-01").find(MenstruationTime.class).size());
        assertEquals("2024-02-01", LitePal.findFirst(MenstrualPeriod.class).getStartTime());
    }
}
