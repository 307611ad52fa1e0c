/*
 * Syncs the per-day diary records (love, mood, pain, flow, colour and symptom tables) with one
 * cloud "LijiaUserNoteData" object per user, stored as a JSON array with one entry per date. For
 * upload, collectLocalNotes groups every local row by its date into notesByDate, and
 * uploadToServer turns that map into the array and saves it under the object id kept in
 * preferences. pullFromServer walks the newest cloud array and inserts a row only where the local
 * table has none for that date, so local data is never overwritten. A day with a value missing for
 * some kind is written with an empty string for that kind, and the pull skips those empty values.
 */
package com.lantetia.lijia.net.data;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.adcommon.util.ToastUtil;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.bean.ColorData;
import selritra.pailuanqi.jisuan.bean.Flow;
import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.bean.PainData;
import selritra.pailuanqi.jisuan.bean.Symptom;

public class OtherDataSync {
    public static final String objectIdKey = "local_key_other_data_object_id";
    public static final String forceUpdateKey = "local_key_force_update_other_data";

    public OtherDataSync() {
    }

    /**
     * Shared scratch state between collectLocalNotes and uploadToServer, rebuilt on each upload.
     */
    private HashMap<String, DailyNote> notesByDate = new HashMap<>();

    /**
     * One day's values across all six record kinds. Fields start empty, so a kind with no row on
     * that day uploads an empty value, which pullFromServer skips.
     */
    public class DailyNote {
        public String date;
        public String loveContent = "";
        public String moodIndex = "";
        public String painIndex = "";
        public String flowIndex = "";
        public String colorIndex = "";
        public String symptomContent = "";
    }

    private void collectLocalNotes() {
        // Cleared first so that dates deleted locally since the last upload do not stay in the
        // map.
        notesByDate.clear();
        List<Love> localLove = LitePal.findAll(Love.class);
        List<Mood> localMood = LitePal.findAll(Mood.class);
        List<PainData> localPain = LitePal.findAll(PainData.class);
        List<Flow> localFlow = LitePal.findAll(Flow.class);
        List<ColorData> localColor = LitePal.findAll(ColorData.class);
        List<Symptom> localSymptom = LitePal.findAll(Symptom.class);

        // Each loop finds or creates the note for the row's date. If one day has several rows of
        // the same kind, the last one read wins.
        for (int j = 0; j < localLove.size(); j++) {
            DailyNote note = notesByDate.get(localLove.get(j).getTime());
            if (note == null) {
                note = new DailyNote();
                notesByDate.put(localLove.get(j).getTime(), note);
            }
            note.loveContent = localLove.get(j).getContent();
        }

        for (int j = 0; j < localMood.size(); j++) {
            DailyNote note = notesByDate.get(localMood.get(j).getTime());
            if (note == null) {
                note = new DailyNote();
                notesByDate.put(localMood.get(j).getTime(), note);
            }
            note.moodIndex = localMood.get(j).getIndex();
        }

        for (int j = 0; j < localPain.size(); j++) {
            DailyNote note = notesByDate.get(localPain.get(j).getTime());
            if (note == null) {
                note = new DailyNote();
                notesByDate.put(localPain.get(j).getTime(), note);
            }
            note.painIndex = localPain.get(j).getIndex();
        }

        for (int j = 0; j < localFlow.size(); j++) {
            DailyNote note = notesByDate.get(localFlow.get(j).getTime());
            if (note == null) {
                note = new DailyNote();
                notesByDate.put(localFlow.get(j).getTime(), note);
            }
            note.flowIndex = localFlow.get(j).getIndex();
        }

        for (int j = 0; j < localColor.size(); j++) {
            DailyNote note = notesByDate.get(localColor.get(j).getTime());
            if (note == null) {
                note = new DailyNote();
                notesByDate.put(localColor.get(j).getTime(), note);
            }
            note.colorIndex = localColor.get(j).getIndex();
        }

        // Symptom rows are keyed by getDateString rather than getTime, matching the dateString
        // column used in pullFromServer.
        for (int j = 0; j < localSymptom.size(); j++) {
            DailyNote note = notesByDate.get(localSymptom.get(j).getDateString());
            if (note == null) {
                note = new DailyNote();
                notesByDate.put(localSymptom.get(j).getDateString(), note);
            }
            note.symptomContent = localSymptom.get(j).getContent();
        }
    }

    /**
     * Called on logout, so that the next user's upload starts without this user's cloud object id
     * or pending flag.
     */
    public void resetSyncState() {
        PrefUtil.putBoolean(App.getContext(), forceUpdateKey, false);
        PrefUtil.putString(App.getContext(), objectIdKey, "");
    }

    public void pullFromServer() {
        LCQuery<LCObject> query = new LCQuery<>("LijiaUserNoteData");
        query.whereEqualTo("user", UserManager.getUserId());
        query.orderByDescending("createdAt");
        // Only the newest cloud object is used, even if the user has several.
        query.limit(1);
        List<LCObject> results = query.find();
        if (results.size() != 0) {
            try {
                JSONArray notes = new JSONArray(results.get(0).getString("content"));

                for (int i = 0; i < notes.length(); i ++) {
                    JSONObject jsonObject = notes.getJSONObject(i);
                    // A missing "time" key throws JSONException, which aborts the whole pull
                    // through the RuntimeException below; rows already saved for earlier entries
                    // remain.
                    String time = jsonObject.getString("time");
                    if (jsonObject.has("love") && !TextUtils.isEmpty(jsonObject.getString("love"))) {
                        // An existing local row for that date wins. For example, if local Love for
                        // a day says "A" and the cloud says "B", "A" is kept and nothing is
                        // written.
                        if (LitePal.where("time = ?",time).findFirst(Love.class) == null) {
                            Love love = new Love();
                            love.setTime(time);
                            love.setContent(jsonObject.getString("love"));
                            love.save();
                        }
                    }
                    if (jsonObject.has("flow") && !TextUtils.isEmpty(jsonObject.getString("flow"))) {
                        if (LitePal.where("time = ?", time).findFirst(Flow.class) == null) {
                            Flow flow = new Flow();
                            flow.setTime(time);
                            flow.setIndex(jsonObject.getString("flow"));
                            flow.save();
                        }
                    }
                    if (jsonObject.has("mood") && !TextUtils.isEmpty(jsonObject.getString("mood"))) {
                        if (LitePal.where("time = ?", time).findFirst(Mood.class) == null) {
                            Mood mood = new Mood();
                            mood.setTime(time);
                            mood.setIndex(jsonObject.getString("mood"));
                            mood.save();
                        }
                    }
                    if (jsonObject.has("color") && !TextUtils.isEmpty(jsonObject.getString("color"))) {
                        if (LitePal.where("time = ?", time).findFirst(ColorData.class) == null) {
                            ColorData color = new ColorData();
                            color.setTime(time);
                            color.setIndex(jsonObject.getString("color"));
                            color.save();
                        }
                    }
                    if (jsonObject.has("pain") && !TextUtils.isEmpty(jsonObject.getString("pain"))) {
                        if (LitePal.where("time = ?", time).findFirst(PainData.class) == null) {
                            PainData pain = new PainData();
                            pain.setTime(time);
                            pain.setIndex(jsonObject.getString("pain"));
                            pain.save();
                        }
                    }
                    if (jsonObject.has("symptom") && !TextUtils.isEmpty(jsonObject.getString("symptom"))) {
                        // Symptoms are looked up by dateString, because that table has no time
                        // column.
                        if (LitePal.where("dateString = ?", time).findFirst(Symptom.class) == null) {
                            Symptom symptom = new Symptom();
                            symptom.setDateString(time);
                            symptom.setContent(jsonObject.getString("symptom"));
                            symptom.save();
                        }
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void deleteCloudData() throws LCException {
        LCQuery<LCObject> query = new LCQuery<>("LijiaUserNoteData");
        query.whereEqualTo("user", UserManager.getUserId());
        // Deletes at most 100 matching cloud objects per call.
        query.limit(100);
        LCObject.deleteAll(query.find());
    }

    public void uploadToServer() {
        // Must run first, because the loop below reads only notesByDate.
        collectLocalNotes();
        try {
            JSONArray result = new JSONArray();
            // HashMap order is unspecified, so entry order in the array can change between
            // uploads; pullFromServer handles each entry independently, so order does not affect
            // it.
            Iterator<String> iter = notesByDate.keySet().iterator();
            while (iter.hasNext()) {
                String date = iter.next();
                DailyNote note = notesByDate.get(date);
                JSONObject object = new JSONObject();
                object.put("time", date);
                object.put("love", note.loveContent);
                object.put("flow", note.flowIndex);
                object.put("mood", note.moodIndex);
                object.put("color", note.colorIndex);
                object.put("pain", note.painIndex);
                object.put("symptom", note.symptomContent);
                result.put(object);
            }

            LCObject data = new LCObject("LijiaUserNoteData");
            // Targets the cloud object saved by the last successful upload, so the same object is
            // rewritten.
            data.setObjectId(PrefUtil.getString(App.getContext(), objectIdKey));
            data.put("user", UserManager.getUserId());
            data.put("content", result.toString());
            try {
                data.save();
                PrefUtil.putString(App.getContext(), objectIdKey, data.getObjectId());
                // OtherDataSync.forceUpdateKey is cleared here, but UserManager.uploadAllIfNeeded
                // only checks MenstruationSync.forceUpdateKey.
                PrefUtil.putBoolean(App.getContext(), forceUpdateKey, false);
            } catch (Exception e) {
                ToastUtil.showToast("数据同步失败,请联系客服解决："+e.getMessage());
                e.printStackTrace();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
