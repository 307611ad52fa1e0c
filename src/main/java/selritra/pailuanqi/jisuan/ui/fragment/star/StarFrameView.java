/*
 * Shows the chosen zodiac sign as a card: its icon and name, a 0..5 fortune level, lucky number,
 * lucky color, matching sign and a summary. The constructor inflates the layout, finds the child
 * views, fills them from PrefsCache through showData and then wires clicks. Tapping the card opens
 * StarsActivity, while the refresh icon, the name and the change label each open a picker dialog
 * whose choice is saved back to PrefsCache and drawn at once. Fortune data comes from a per-sign
 * cache entry for today when one exists, otherwise from StarFetcher on ThreadPoolUtils. That
 * result is posted back to the main thread and dropped if the sign changed in the meantime.
 */
package selritra.pailuanqi.jisuan.ui.fragment.star;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.starts.StarsActivity;
import com.quavatra.starts.activity.ChooseStarView;
import com.quavatra.starts.model.TodayStars;
import com.quavatra.zl_stars.view.ZlStarLevelView;
import com.lantetia.lijia.R;

import app.stars.StarFetcher;
import app.util.ThreadPoolUtils;

import app.prefs.PrefsCache;

/**
 * The current sign is held in startName, selected_res_id, selectStarPoint and
 * selected_stars_index, which showData and the picker listener write on the main thread.
 */
public class StarFrameView extends RelativeLayout {
    /**
     * Used as a plain Context and, in the fetch callbacks, cast to Activity for runOnUiThread, so
     * this view has to be inflated with an Activity context.
     */
    private Context mContext;
    private LinearLayout layoutStarFrame;//查看更多
    private ImageView imgStarsFrame;//星座
    private ImageView imgStarFresh;//刷新
    private TextView tvStarFrame;//星座名称
    private TextView tvChangeStars;//更换星座
    private TextView tvFrameNum;
    private TextView tvFrameColor;
    private TextView tvMatchStar;
    private TextView tvFrameDes;
    /**
     * Shows the overall score on a 0..5 scale and is found under the id rbFrameFortune.
     */
    private ZlStarLevelView starLevel;
    /**
     * Passed unchanged as the last argument of both StarFetcher.getTodayStarsByDate calls in this
     * class.
     */
    private String KEY = "YOUR_API_KEY";
    /**
     * Indexed by sign position 0..11, in the same order as starNames in popStarSelect and the stars_point
     * and stars_date arrays. Reordering any one of them mismatches the icon, text and date.
     */
    private int[] STAR_RES = new int[]{R.drawable.zl_baiyangzuo, R.drawable.zl_jinniuzuo, R.drawable.zl_shuangzizuo, R.drawable.zl_juxiezuo, R.drawable.zl_shizizuo, R.drawable.zl_chunvzuo, R.drawable.zl_tianchengzuo, R.drawable.zl_tianxiezuo, R.drawable.zl_sheshouzuo, R.drawable.zl_mojiezuo, R.drawable.zl_shuipingzuo, R.drawable.zl_shuangyuzuo};
    /**
     * Runs as a field initializer, after super() has returned, so getResources() is already usable
     * here. Entry i must describe the same sign as STAR_RES[i] and starNames[i].
     */
    private String[] stars_point = getResources().getStringArray(R.array.stars_point);
    /**
     * Name of the sign being shown. It is part of the cache key, and each fetch result is checked
     * against it before being drawn.
     */
    private String startName = "";
    private int selected_res_id;
    /**
     * Description of the current sign. The picker's fallback branch shows it when a fetch returns
     * no data.
     */
    private String selectStarPoint = "";
    /**
     * Position 0..11 of the current sign, saved under select_stars_index.
     */
    private int selected_stars_index = 0;

    /**
     * Field initializers such as listener and stars_point have already run when this body starts,
     * so bindListener never sees a null listener. initHolder must come before showData, which
     * writes to the found views.
     */
    public StarFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Passing this as the root attaches the inflated children here, so the findViewById calls
        // in initHolder can find them.
        LayoutInflater.from(context).inflate(R.layout.view_star_frame, this);
        initHolder();
        showData();
        bindListener();
    }

    private void bindListener() {
        layoutStarFrame.setOnClickListener(listener);
        imgStarFresh.setOnClickListener(listener);
        tvStarFrame.setOnClickListener(listener);
        tvChangeStars.setOnClickListener(listener);
    }

    private void initHolder() {
        layoutStarFrame = findViewById(R.id.layoutStarFrame);
        imgStarsFrame = findViewById(R.id.imgStarsFrame);
        imgStarFresh = findViewById(R.id.imgStarFresh);
        tvStarFrame = findViewById(R.id.tvStarFrame);
        tvChangeStars = findViewById(R.id.tvChangeStars);
        tvFrameNum = findViewById(R.id.tvFrameNum);
        tvFrameColor = findViewById(R.id.tvFrameColor);
        tvMatchStar = findViewById(R.id.tvMatchStar);
        tvFrameDes = findViewById(R.id.tvFrameDes);
        starLevel = findViewById(R.id.rbFrameFortune);
    }

    /**
     * One shared listener for the four clickable views; onClick tells them apart by comparing view
     * identity.
     */
    private MyLlickListener listener = new MyLlickListener();

    public class MyLlickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == layoutStarFrame) {//星座
                Intent intent = new Intent(mContext, StarsActivity.class);
                intent.putExtra("more_item_type", "0");
                mContext.startActivity(intent);
            } else if (view == imgStarFresh) {//刷新
                popStarSelect();
            } else if (view == tvStarFrame) {//名字
                popStarSelect();
            } else if (view == tvChangeStars) {//更换星座
                popStarSelect();
            }
        }
    }

    /**
     * Builds and shows a new dialog holding a new ChooseStarView on each call. When a sign is
     * picked, the dialog closes, the sign's name, date, drawable, description and index are saved
     * to PrefsCache, the header is redrawn, and today's fortune is loaded from cache or fetched.
     */
    private void popStarSelect() {
        // Index 0 here is 白羊座, the same name showData uses when nothing is saved.
        final String[] starNames = new String[]{"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final ChooseStarView chooseView = new ChooseStarView(getContext());
        builder.setView(chooseView);
        final Dialog dialog = builder.show();
        String select_stars_index = PrefsCache.getValue(mContext, "select_stars_index");
        // Reads the saved index, using 0 when none is stored. The listener below replaces it with
        // the picked position.
        selected_stars_index = TextUtils.isEmpty(select_stars_index) ? 0 : Integer.parseInt(select_stars_index);
        // position indexes starNames, STAR_RES and stars_point directly, so the picker must report
        // 0..11.
        chooseView.setStarListener(position -> {
            dialog.dismiss();
            String select_start_men = starNames[position];
            startName = starNames[position];
            selected_stars_index = position;
            selected_res_id = STAR_RES[position];
            selectStarPoint = stars_point[position];
            // The five keys are written together. showData later reads back select_stars,
            // select_stars_des and select_stars_index, which keeps name, description and icon
            // matched.
            PrefsCache.putValue(mContext, "select_stars", select_start_men);
            PrefsCache.putValue(mContext, "select_stars_date", getResources().getStringArray(R.array.stars_date)[selected_stars_index]);
            PrefsCache.putValue(mContext, "select_stars_img", selected_res_id + "");
            PrefsCache.putValue(mContext, "select_stars_des", selectStarPoint + "");
            PrefsCache.putValue(mContext, "select_stars_index", selected_stars_index + "");
            tvStarFrame.setText(starNames[position]);
            imgStarsFrame.setImageResource(selected_res_id);//头像
            // Cache entries are kept per sign, under a key that joins StarFetcher.getTodayKey(),
            // the sign name and "_today". This class only reads the entry.
            String cacheTodayTodayStars = PrefsCache.getValue(mContext, StarFetcher.getTodayKey() + startName + "_today");
            if (!TextUtils.isEmpty(cacheTodayTodayStars)) {
                TodayStars todayStars = com.alibaba.fastjson.JSONObject.parseObject(cacheTodayTodayStars, TodayStars.class);
                // Each score loses every percent sign, so "75%" becomes "75", and an empty score
                // becomes "0". Of the five scores, only all is drawn here.
                todayStars.all = TextUtils.isEmpty(todayStars.all) ? "0" : todayStars.all.replaceAll("%", "");
                todayStars.health = TextUtils.isEmpty(todayStars.health) ? "0" : todayStars.health.replaceAll("%", "");
                todayStars.money = TextUtils.isEmpty(todayStars.money) ? "0" : todayStars.money.replaceAll("%", "");
                todayStars.love = TextUtils.isEmpty(todayStars.love) ? "0" : todayStars.love.replaceAll("%", "");
                todayStars.work = TextUtils.isEmpty(todayStars.work) ? "0" : todayStars.work.replaceAll("%", "");
                // The all field is a percent string. For example "80%" becomes "80", and 80 / 100
                // * 5 gives a level of 4.0 on a 0..5 scale. An empty score counts as 0, as in
                // showData.
                starLevel.setLevelWithAnimation(Float.parseFloat(todayStars.all) / 100.0F * 5);
                tvFrameNum.setText(mContext.getString(R.string.stars_detail_tvlucky_number, "" + todayStars.number));
                tvFrameColor.setText(mContext.getString(R.string.stars_detail_lucky_color, todayStars.color));
                tvMatchStar.setText(mContext.getString(R.string.stars_detail_match, todayStars.QFriend));
                tvFrameDes.setText(todayStars.summary);
            } else {
                // Copied before the task starts so that the main-thread check can compare it with
                // whatever startName holds by then.
                final String fetchedName = startName;
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Fetches the sign picked here. A result that arrives after the user has
                        // picked another sign is dropped.
                        Object stars = StarFetcher.getTodayStarsByDate(mContext, fetchedName, KEY);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!fetchedName.equals(startName)) {
                                    return;
                                }
                                // getTodayStarsByDate returns Object. A null result or any other
                                // type fails instanceof and takes the fallback branch.
                                if (stars instanceof TodayStars) {
                                    TodayStars todayStars = (TodayStars) stars;
                                    todayStars.all = todayStars.all.replaceAll("%", "");
                                    todayStars.health = todayStars.health.replaceAll("%", "");
                                    todayStars.money = todayStars.money.replaceAll("%", "");
                                    todayStars.love = todayStars.love.replaceAll("%", "");
                                    todayStars.work = todayStars.work.replaceAll("%", "");
                                    starLevel.setLevelWithAnimation(Float.parseFloat(todayStars.all) / 100.0F * 5);
                                    tvFrameNum.setText(mContext.getString(R.string.stars_detail_tvlucky_number, "" + todayStars.number));
                                    tvFrameColor.setText(mContext.getString(R.string.stars_detail_lucky_color, todayStars.color));
                                    tvMatchStar.setText(mContext.getString(R.string.stars_detail_match, todayStars.QFriend));
                                    tvFrameDes.setText(todayStars.summary);
                                } else {
                                    // Fallback values when the request returned no data
                                    starLevel.setLevelWithAnimation(4.0F);
                                    tvFrameNum.setText(mContext.getString(R.string.stars_detail_tvlucky_number, "7"));
                                    tvFrameColor.setText(mContext.getString(R.string.stars_detail_lucky_color, "红色"));
                                    tvMatchStar.setText(mContext.getString(R.string.stars_detail_match, "射手座"));
                                    tvFrameDes.setText(selectStarPoint);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Restores the saved sign from PrefsCache, using index 0 and 白羊座 when nothing is stored, and
     * draws its name, icon and description. It then fills the fortune fields from today's cache
     * entry or from a background fetch. Because the method is public, it can be called again to
     * redraw from the saved state.
     */
    public void showData() {

        String select_start_men = PrefsCache.getValue(mContext, "select_stars");
        // This local shadows the field of the same name, so the field is set through
        // this.selectStarPoint below.
        String selectStarPoint = PrefsCache.getValue(mContext, "select_stars_des");
        String select_stars_index = PrefsCache.getValue(mContext, "select_stars_index");
        if (!TextUtils.isEmpty(select_start_men)) {
            startName = select_start_men;
        } else {
            startName = "白羊座";
        }
        tvStarFrame.setText(startName);//星座名称
        // The stored index must lie in 0..11, as written by the picker, because it indexes
        // STAR_RES directly.
        if (!TextUtils.isEmpty(select_stars_index)) {
            selected_res_id = STAR_RES[Integer.parseInt(select_stars_index)];
        } else {
            selected_res_id = STAR_RES[0];
        }
        imgStarsFrame.setImageResource(selected_res_id);//头像
        if (!TextUtils.isEmpty(selectStarPoint)) {
            this.selectStarPoint = selectStarPoint;
        } else {
            this.selectStarPoint = stars_point[0];
        }
        // The description stays on screen until today's summary replaces it, either below or in
        // the fetch callback.
        tvFrameDes.setText(this.selectStarPoint);
        String cacheTodayTodayStars = PrefsCache.getValue(mContext, StarFetcher.getTodayKey() + startName + "_today");
        if (!TextUtils.isEmpty(cacheTodayTodayStars)) {
            TodayStars todayStars = com.alibaba.fastjson.JSONObject.parseObject(cacheTodayTodayStars, TodayStars.class);
            // An empty all becomes "0%", which the strip below turns into "0" and so into a level
            // of 0. Empty text fields show "无" instead.
            if (TextUtils.isEmpty(todayStars.all)) {
                todayStars.all = "0%";
            }

            if (TextUtils.isEmpty(todayStars.QFriend)) {
                todayStars.QFriend = "无";
            }
            if (TextUtils.isEmpty(todayStars.color)) {
                todayStars.color = "无";
            }
            if (TextUtils.isEmpty(todayStars.summary)) {
                todayStars.summary = "无";
            }

            // Only all is stripped on this path. For example, "60%" gives 60 / 100 * 5 = 3.0.
            todayStars.all = todayStars.all.replaceAll("%", "");
            starLevel.setLevelWithAnimation(Float.parseFloat(todayStars.all) / 100.0F * 5);
            tvFrameNum.setText(mContext.getString(R.string.stars_detail_tvlucky_number, "" + todayStars.number));
            tvFrameColor.setText(mContext.getString(R.string.stars_detail_lucky_color, todayStars.color));
            tvMatchStar.setText(mContext.getString(R.string.stars_detail_match, todayStars.QFriend));
            tvFrameDes.setText(todayStars.summary);
        } else {
            final String fetchedName = startName;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Object stars = StarFetcher.getTodayStarsByDate(mContext, fetchedName, KEY);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // startName changes only on the main thread, in showData and in the
                            // picker listener, so this comparison sees the latest choice.
                            if (!fetchedName.equals(startName)) {
                                return;
                            }
                            if (stars instanceof TodayStars) {
                                TodayStars todayStars = (TodayStars) stars;
                                if (TextUtils.isEmpty(todayStars.all)) {
                                    todayStars.all = "0%";
                                }

                                if (TextUtils.isEmpty(todayStars.QFriend)) {
                                    todayStars.QFriend = "无";
                                }
                                if (TextUtils.isEmpty(todayStars.color)) {
                                    todayStars.color = "无";
                                }
                                if (TextUtils.isEmpty(todayStars.summary)) {
                                    todayStars.summary = "无";
                                }


                                todayStars.all = todayStars.all.replaceAll("%", "");
                                starLevel.setLevelWithAnimation(Float.parseFloat(todayStars.all) / 100.0F * 5);
                                tvFrameNum.setText(mContext.getString(R.string.stars_detail_tvlucky_number, "" + todayStars.number));
                                tvFrameColor.setText(mContext.getString(R.string.stars_detail_lucky_color, todayStars.color));
                                tvMatchStar.setText(mContext.getString(R.string.stars_detail_match, todayStars.QFriend));
                                tvFrameDes.setText(todayStars.summary);
                            } else {
                                // Fallback values when the request returned no data
                                starLevel.setLevelWithAnimation(4.0F);
                                tvFrameNum.setText(mContext.getString(R.string.stars_detail_tvlucky_number, "7"));
                                tvFrameColor.setText(mContext.getString(R.string.stars_detail_lucky_color, "红色"));
                                tvMatchStar.setText(mContext.getString(R.string.stars_detail_match, "射手座"));
                                // This fallback shows the generic stars_detail_today_detail text,
                                // where the picker's fallback shows the sign's description.
                                tvFrameDes.setText(mContext.getString(R.string.stars_detail_today_detail));
                            }
                        }
                    });
                }
            });
        }
    }
}
