/*
 * Shows and edits the LoveModel entries of one day, named by the pickTime extra and stored as a
 * JSON array in the Love row whose time equals it. It also keeps two JSON lists of day strings,
 * greent and redt, in the first ColorTime row, which mark days by the measure recorded in their
 * entries. The adapter and the add button call upData, which opens EditLoveDialog. The dialog's ok
 * and delete callbacks go to saveCudayLoveData and deleteCudayLoveData, which rewrite the day's
 * JSON, adjust the colour lists and refresh the adapter. Every exit returns result 110.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantetia.lijia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.adapter.LoveAdapter;
import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.bean.ColorTime;
import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.LoveModel;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;
import selritra.pailuanqi.jisuan.view.EditLoveDialog;

public class LoveNoteActivity extends BasicActivity implements LoveAdapter.OnLoveListener {
    private LoveAdapter mLoveAdapter;

    /**
     * Day key for the Love row and the string written into the colour lists; the dialog's own
     * pickTime argument is the entry's time, not this.
     */
    private String pickTime = "";

    private final Gson gson = new Gson();

    // 绿色日期记录
    private List<String> greent;
    // 红色日期记录
    private List<String> redt;
    /**
     * Copied into each entry's day field when it is saved.
     */
    private String pickTimeDay = "";

    public void backHome(View view) {
        finish();
    }

    /**
     * pickTimeCur is an entry's own time. The loop drops entries with an empty time up to the
     * first one whose time matches, removes that match and stops. For example, entries with times
     * "", "A", "" lose the first two when "A" is deleted, leaving the trailing "" entry.
     */
    public void deleteCudayLoveData(String pickTimeCur) {
        String row = "";
        try {
            Love sqlContent = LitePal.where("time = ?", pickTime).findFirst(Love.class);
            String loveContent = null;
            if (sqlContent != null) {
                loveContent = sqlContent.getContent();
            }
            List<LoveModel> models = new ArrayList<>();
            if (loveContent != null) {
                models = gson.fromJson(loveContent, new TypeToken<List<LoveModel>>() {
                }.getType());
            }
            for (Iterator<LoveModel> it = models.iterator(); it.hasNext(); ) {
                String time = it.next().getTime();
                if (TextUtils.isEmpty(time)) {
                    it.remove();
                } else {
                    if (time.equals(pickTimeCur)) {
                        it.remove();
                        break;
                    }
                }
            }
            // The list is written back even if nothing matched; when no Love row existed, a new
            // one is saved holding "[]".
            row = gson.toJson(models, new TypeToken<List<LoveModel>>() {
            }.getType());
            if (sqlContent == null) {
                sqlContent = new Love();
                sqlContent.setTime(pickTime);
                sqlContent.setContent(row);
                sqlContent.save();
            } else {
                sqlContent.setTime(pickTime);
                sqlContent.setContent(row);
                sqlContent.updateAll("time = ?", pickTime);
            }

            String cudayTime = pickTime;

            // Marks are cleared only when the day has no entries left; a day that keeps other
            // entries keeps its colour.
            if (models.size() == 0) {
                ColorTime colorTime = LitePal.findFirst(ColorTime.class);
                if (greent.contains(cudayTime)) {
                    // i-- compensates for the shift after remove(i), so repeated copies of the day
                    // are all removed.
                    for (int i = 0; i < greent.size(); i++) {
                        if (greent.get(i).equals(cudayTime)) {
                            greent.remove(i);
                            i--;
                        }
                    }
                    if (colorTime == null) {
                        ColorTime newColorTime = new ColorTime();
                        newColorTime.setGreenTimeContent(gson.toJson(greent));
                        newColorTime.save();
                    } else {
                        colorTime.setGreenTimeContent(gson.toJson(greent));
                        colorTime.updateAll();
                    }
                }

                if (redt.contains(cudayTime)) {
                    // remove(Object) drops the first copy, and the loop drops any others.
                    redt.remove(cudayTime);
                    for (int i = 0; i < redt.size(); i++) {
                        if (redt.get(i).equals(cudayTime)) {
                            redt.remove(i);
                            i--;
                        }
                    }
                    if (colorTime == null) {
                        ColorTime newColorTime = new ColorTime();
                        newColorTime.setRedTimeContent(gson.toJson(redt));
                        newColorTime.save();
                    } else {
                        colorTime.setRedTimeContent(gson.toJson(redt));
                        colorTime.updateAll();
                    }
                }
            }
            mLoveAdapter.setLoveModels(models);
            mLoveAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Every exit, including backHome and the system back button, returns 110 to the caller.
        setResult(110);
        super.finish();
    }

    /**
     * Replaces the entry whose time is pickTimeCur (dropping empty-time entries before it, as in
     * delete) by appending loveModel, so an edited entry moves to the end of the list. A new
     * entry, with no matching time, is simply appended.
     */
    public void saveCudayLoveData(String pickTimeCur, LoveModel loveModel) {
        String row = "";
        try {
            loveModel.setDay(pickTimeDay);
            Love sqlContent = LitePal.where("time = ?", pickTime).findFirst(Love.class);
            String loveContent = null;
            if (sqlContent != null) {
                loveContent = sqlContent.getContent();
            }
            List<LoveModel> models = new ArrayList<>();
            if (loveContent != null) {
                models = gson.fromJson(loveContent, new TypeToken<List<LoveModel>>() {
                }.getType());
            }
            for (Iterator<LoveModel> it = models.iterator(); it.hasNext(); ) {
                String time = it.next().getTime();
                if (TextUtils.isEmpty(time)) {
                    it.remove();
                } else {
                    if (time.equals(pickTimeCur)) {
                        it.remove();
                        break;
                    }
                }
            }

            ColorTime colorTime = LitePal.findFirst(ColorTime.class);

            // The Love row is saved before the colour lists are touched, so a failure below, such
            // as a null measure text, still leaves the entry stored.
            models.add(loveModel);
            row = gson.toJson(models, new TypeToken<List<LoveModel>>() {
            }.getType());
            if (sqlContent == null) {
                sqlContent = new Love();
                sqlContent.setTime(pickTime);
                sqlContent.setContent(row);
                sqlContent.save();
            } else {
                sqlContent.setTime(pickTime);
                sqlContent.setContent(row);
                sqlContent.updateAll("time = ?", pickTime);
            }

            String cudayTime = pickTime;


            // Every mark of this day is cleared, so the day takes the colour of the entry saved
            // last.
            if (greent.size() > 0) {
                if (greent.contains(cudayTime)) {
                    greent.removeAll(Collections.singleton(cudayTime));
                    if (colorTime == null) {
                        ColorTime newColorTime = new ColorTime();
                        newColorTime.setGreenTimeContent(gson.toJson(greent));
                        newColorTime.save();
                    } else {
                        colorTime.setGreenTimeContent(gson.toJson(greent));
                        colorTime.updateAll();
                    }
                }
            }

            if (redt.size() > 0) {
                if (redt.contains(cudayTime)) {
                    redt.removeAll(Collections.singleton(cudayTime));
                    if (colorTime == null) {
                        ColorTime newColorTime = new ColorTime();
                        newColorTime.setRedTimeContent(gson.toJson(redt));
                        newColorTime.save();
                    } else {
                        colorTime.setRedTimeContent(gson.toJson(redt));
                        colorTime.updateAll();
                    }
                }
            }
            // Text containing either of the first two phrases marks the day green and text
            // containing the third marks it red. Text containing both kinds gets both marks, and
            // text matching neither leaves the day unmarked.
            if (loveModel.getCuoshi().contains("安全套") || loveModel.getCuoshi().contains("避孕")) {
                greent.add(cudayTime);
                if (colorTime == null) {
                    ColorTime newColorTime = new ColorTime();
                    newColorTime.setGreenTimeContent(gson.toJson(greent));
                    newColorTime.save();
                    // Keeping the newly saved row means the red branch below updates it instead of
                    // saving a second ColorTime row.
                    colorTime = newColorTime;
                } else {
                    colorTime.setGreenTimeContent(gson.toJson(greent));
                    colorTime.updateAll();
                }
            }

            if (loveModel.getCuoshi().contains("无措施")) {
                redt.add(cudayTime);
                if (colorTime == null) {
                    ColorTime newColorTime = new ColorTime();
                    newColorTime.setRedTimeContent(gson.toJson(redt));
                    newColorTime.save();
                } else {
                    // updateAll without conditions writes the red list into every ColorTime row.
                    colorTime.setRedTimeContent(gson.toJson(redt));
                    colorTime.updateAll();
                }

            }
            mLoveAdapter.setLoveModels(models);
            mLoveAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCustomStateBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_note);
        StatesBarControlUtil.setStatusBarColor(this, getResources().getColor(R.color.app_background), StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);
        pickTime = getIntent().getStringExtra("pickTime");
        pickTimeDay = getIntent().getStringExtra("pickTimeDay");
        ColorTime colorTime = LitePal.findFirst(ColorTime.class);
        if (colorTime == null) {
            greent = new ArrayList<>();
            redt = new ArrayList<>();
        } else {
            // Gson returns null for null content, so missing lists are replaced by empty ones; the
            // save and delete methods rely on both being non-null.
            greent = gson.fromJson(colorTime.getGreenTimeContent(), List.class);
            redt = gson.fromJson(colorTime.getRedTimeContent(), List.class);
            if (greent == null) {
                greent = new ArrayList<>();
            }
            if (redt == null) {
                redt = new ArrayList<>();
            }
        }
        Love sqlContent = null;
        try {
            sqlContent = LitePal.where("time = ?", pickTime).findFirst(Love.class);
        } catch (Exception e) {
        }
        String loveContent = null;
        if (sqlContent != null) {
            loveContent = sqlContent.getContent();
        }
        List<LoveModel> models = new ArrayList<>();
        if (loveContent != null) {
            models = gson.fromJson(loveContent, new TypeToken<List<LoveModel>>() {
            }.getType());
        }
        ListView mAiLv = findViewById(R.id.lv_aiai);
        mLoveAdapter = new LoveAdapter(this, this);
        mLoveAdapter.setLoveModels(models);
        mAiLv.setAdapter(mLoveAdapter);
        // A null model tells the dialog to create a new entry.
        findViewById(R.id.ll_add_aiai).setOnClickListener(v -> upData(null));
    }

    @Override
    public void upData(LoveModel loveModel) {
        // The dialog passes the entry's time as pickTime, which is used only to find the entry to
        // replace or remove; cancel changes nothing.
        EditLoveDialog.getInstance(this, loveModel, new EditLoveDialog.Click() {
            @Override
            public void delete(String pickTime, LoveModel loveModel) {
                deleteCudayLoveData(pickTime);
            }

            @Override
            public void ok(String pickTime, LoveModel loveModel) {
                saveCudayLoveData(pickTime, loveModel);
            }

            @Override
            public void cancel() {

            }
        }).show();
    }
}
