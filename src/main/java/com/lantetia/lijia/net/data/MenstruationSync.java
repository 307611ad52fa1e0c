/*
 * Keeps one cloud copy of the user's period settings and menstruation records in sync with the
 * local LitePal tables, with all data stored as a single JSON string in a "LijiaMenstData" object
 * per user. pullFromServer reads the newest cloud object, takes the cloud period settings only if
 * their start date is later, and rebuilds the record table through mergeLocalRecords.
 * uploadToServer does the reverse: it serialises both tables under the same JSON keys that the
 * pull reads. The cloud object id and a "needs upload" flag are kept in preferences between calls,
 * and resetSyncState clears both.
 */
package com.lantetia.lijia.net.data;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.adcommon.util.ToastUtil;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;

/**
 * 管理生理期相关数据
 */
public class MenstruationSync {
    public static final String objectIdKey = "local_key_menstruation_object_id";
    public static final String forceUpdateKey = "local_key_force_update_menstruation";

    /**
     * Start times are stored as day-precision strings, so every date comparison in this class
     * happens at day granularity using this pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public MenstruationSync() {
    }

    // 把本地比云端最新记录更晚的数据并入列表，然后清空本地表
    private void mergeLocalRecords(List<MenstruationTime> datas) throws ParseException {
        // With no cloud records there is no cut-off date, so the local table is left as it is and
        // the caller saves an empty list.
        if (datas == null || datas.size() == 0) {
            return;
        }
        List<MenstruationTime> dbData = LitePal.findAll(MenstruationTime.class);
        // Linear scan for the greatest cloud start date; the running maximum is re-parsed each
        // pass because only its string is kept.
        String latestTime = datas.get(0).getStartTime();
        for (int i = 1; i < datas.size(); i++) {
            Date latestDate = dateFormat.parse(latestTime);
            Date currDate = dateFormat.parse(datas.get(i).getStartTime());
            if (latestDate.getTime() < currDate.getTime()) {
                latestTime = datas.get(i).getStartTime();
            }
        }

        // Only local rows strictly later than the newest cloud row are appended. For example, if
        // the cloud latest is day 20 and local rows are days 15 and 25, day 25 is kept and day 15
        // is dropped.
        for (int i = 0; i < dbData.size(); i++) {
            Date latestDate = dateFormat.parse(latestTime);
            Date currDate = dateFormat.parse(dbData.get(i).getStartTime());
            if (latestDate.getTime() < currDate.getTime()) {
                datas.add(dbData.get(i));
            }
        }
        // The table is emptied so that the caller's saveAll leaves exactly the cloud rows plus the
        // newer local rows, without duplicates.
        LitePal.deleteAll(MenstruationTime.class);
    }

    /**
     * Called on logout so that the next upload for another user does not reuse this user's cloud
     * object id or pending flag.
     */
    public void resetSyncState() {
        PrefUtil.putString(App.getContext(), objectIdKey, "");
        PrefUtil.putBoolean(App.getContext(), forceUpdateKey, false);
    }

    public void pullFromServer() {
        LCQuery<LCObject> query = new LCQuery<>("LijiaMenstData");
        query.whereEqualTo("user", UserManager.getUserId());
        query.orderByDescending("createdAt");
        // Only the most recently created cloud object is read; older objects for the same user are
        // ignored.
        query.limit(1);

        List<LCObject> resultList = query.find();
        if (resultList.size() != 0) {
            try {
                JSONObject content = new JSONObject(resultList.get(0).getString("content"));
                MenstrualPeriod period = LitePal.findFirst(MenstrualPeriod.class);
                try {
                    // The epoch baseline lets any parsed cloud date win when there is no local
                    // period row yet.
                    Date latestDate = new Date(0);
                    Date currentDate = new Date();
                    if (period == null) {
                        period = new MenstrualPeriod();
                    } else {
                        latestDate = dateFormat.parse(period.getStartTime());
                    }
                    currentDate = dateFormat.parse(content.optString("period_startTime"));
                    // Cloud settings replace local ones only when the cloud start date is strictly
                    // later; otherwise the local period is saved back unchanged.
                    if (currentDate.getTime() > latestDate.getTime()) {
                        period.setKey(content.getString("period_key"));
                        period.setStartTime(content.getString("period_startTime"));
                        period.setNum(content.getString("period_num"));
                        period.setRe(content.getString("period_re"));
                    }
                } catch (ParseException e) {
                    // A bad date only skips the period update; the record list below is still
                    // restored.
                    e.printStackTrace();
                }
                JSONArray jsonArray = content.getJSONArray("list");
                List<MenstruationTime> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MenstruationTime menstruationTime = new MenstruationTime();
                    menstruationTime.setStartTime(jsonObject.getString("menst_startTime"));
                    menstruationTime.setCycle(jsonObject.getInt("menst_cycle"));
                    menstruationTime.setMenCount(jsonObject.getInt("menst_count"));
                    list.add(menstruationTime);
                }

                // Must run before saveAll, because it deletes the local table and appends the
                // newer local rows to the list that is saved next.
                mergeLocalRecords(list);

                period.save();
                LitePal.saveAll(list);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void deleteCloudData() throws LCException {
        LCQuery<LCObject> query = new LCQuery<>("LijiaMenstData");
        query.whereEqualTo("user", UserManager.getUserId());
        // Deletes at most 100 cloud objects for this user in one call.
        query.limit(100);
        LCObject.deleteAll(query.find());
    }

    public void uploadToServer() {
        List<MenstruationTime> list = LitePal.findAll(MenstruationTime.class);
        MenstrualPeriod period = LitePal.findFirst(MenstrualPeriod.class);
        JSONObject result = new JSONObject();
        try {
            // Without a local period row the period_* keys are left out, so a later pull finds no
            // period_startTime and skips the settings update.
            if (period != null) {
                result.put("period_startTime", period.getStartTime());
                result.put("period_key", period.getKey());
                result.put("period_num", period.getNum());
                result.put("period_re", period.getRe());
            }
            JSONArray array = new JSONArray();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("menst_startTime", list.get(i).getStartTime());
                    object.put("menst_cycle", list.get(i).getCycle());
                    object.put("menst_count", list.get(i).getMenCount());
                    array.put(object);
                }
            }
            result.put("list", array);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        LCObject data = new LCObject("LijiaMenstData");
        // Reuses the stored cloud id so that save targets the object written by the previous
        // successful upload.
        data.setObjectId(PrefUtil.getString(App.getContext(), objectIdKey));
        data.put("user", UserManager.getUserId());
        data.put("content", result.toString());
        try {
            data.save();
            // The flag is cleared only after a successful save. On failure it stays set, so
            // UserManager.uploadAllIfNeeded will post the upload again.
            PrefUtil.putString(App.getContext(), objectIdKey, data.getObjectId());
            PrefUtil.putBoolean(App.getContext(), forceUpdateKey, false);
        } catch (Exception e) {
            ToastUtil.showToast("数据同步失败,请联系客服解决："+e.getMessage());
            e.printStackTrace();
        }
    }
}
