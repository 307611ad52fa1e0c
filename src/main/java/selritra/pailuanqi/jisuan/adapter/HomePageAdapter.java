/*
 * Renders calendar cells from a list of DateGrid items, marking today, the selected cell and days
 * with any saved record, then styling each cell by its state code. Values read once in the
 * constructor set the reference start date, the period and cycle lengths, and the icon variant
 * used for states 1 to 3. A cell dated more than re minus num days before the reference start
 * keeps only its number, today marker, selection marker and edit icon. Each getView call for a
 * titled cell may run up to six LitePal lookups for that date.
 */
package selritra.pailuanqi.jisuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lantetia.lijia.R;

import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.bean.ColorData;
import selritra.pailuanqi.jisuan.bean.DateGrid;
import selritra.pailuanqi.jisuan.bean.Flow;
import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.bean.PainData;
import selritra.pailuanqi.jisuan.bean.Symptom;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;

public class HomePageAdapter extends BaseAdapter {

    private final Context context;
    private final List<DateGrid> dateGrids;
    /**
     * A value of -1 means no cell carries the selection marker; setSeclection changes it.
     */
    private int selectedPosition = -1;
    /**
     * The start date string that getView parses with LocalDate.parse. It is empty when no start is
     * known, which turns off the range cut-off.
     */
    private final String firstTime;

    private boolean isShow = true;

    /**
     * It is public so callers can change it, and it picks the icon variant for state 3 cells.
     */
    public boolean age = true;

    /**
     * Parsed from the stored MenstrualPeriod strings, otherwise 7 and 28. A non-numeric stored
     * value makes Integer.parseInt throw in the constructor.
     */
    private final int num, re;
    private long time;

    public HomePageAdapter(Context context, List<DateGrid> dateGrids, List<MenstruationTime> menstruationTimeList) {
        MenstrualPeriod menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);
        this.context = context;
        this.dateGrids = dateGrids;
        // The first menstruationTimeList entry takes precedence over the stored MenstrualPeriod as
        // the reference start; with neither, firstTime is empty.
        if (menstruationTimeList.size() > 0) {
            firstTime = menstruationTimeList.get(0).getStartTime();
        } else if (menstrualPeriod == null) {
            firstTime = "";
        } else {
            firstTime = menstrualPeriod.getStartTime();
        }
        if (menstrualPeriod == null) {
            num = 7;
            re = 28;
        } else {
            num = Integer.parseInt(menstrualPeriod.getNum());
            re = Integer.parseInt(menstrualPeriod.getRe());
        }
        // Without a context, both display flags stay true.
        if (context != null) {
            isShow = PreferenceHelper.getBoolean(context, "Switch", true);
            age = PreferenceHelper.getBoolean(context, "AGE", true);
        }

    }

    /**
     * Checks the day's saved records in a fixed order: Love content, then the Mood, PainData, Flow
     * and ColorData index, then Symptom content. It returns true at the first one that is filled.
     * An index that is empty or contains a hyphen counts as not set. Symptom matches on dateString
     * and the others on time, all against the yyyy-MM-dd string built in getView.
     */
    private boolean isHasEditDayTip(String time) {
        Love love = LitePal.where("time = ?", time).findFirst(Love.class);
        if (love != null && !TextUtils.isEmpty(love.getContent())) {
            return true;
        }
        Mood mood = LitePal.where("time = ?", time).findFirst(Mood.class);
        if (mood != null && !TextUtils.isEmpty(mood.getIndex()) && !mood.getIndex().contains("-")) {
            return true;
        }
        PainData painData = LitePal.where("time = ?", time).findFirst(PainData.class);
        if (painData != null && !TextUtils.isEmpty(painData.getIndex()) && !painData.getIndex().contains("-")) {
            return true;
        }
        Flow flow = LitePal.where("time = ?", time).findFirst(Flow.class);
        if (flow != null && !TextUtils.isEmpty(flow.getIndex()) && !flow.getIndex().contains("-")) {
            return true;
        }
        ColorData colorData = LitePal.where("time = ?", time).findFirst(ColorData.class);
        if (colorData != null && !TextUtils.isEmpty(colorData.getIndex()) && !colorData.getIndex().contains("-")) {
            return true;
        }
        List<Symptom> symptoms = LitePal.where("dateString = ?", time).find(Symptom.class);
        // A null symptom list is treated the same as an empty one.
        if (symptoms == null) {
            return false;
        } else {
            for (Symptom s : symptoms) {
                if (!TextUtils.isEmpty(s.getContent())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return dateGrids.size();
    }

    @Override
    public Object getItem(int position) {
        return dateGrids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewTag viewTag;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_center, null);
            viewTag = new ViewTag();
            viewTag.tvTodayTip = convertView.findViewById(R.id.tv_today_tip);
            viewTag.tvTitle = convertView.findViewById(R.id.item_center_title);
            viewTag.ivItemEdit = convertView.findViewById(R.id.iv_item_edit);
            viewTag.ivItemState = convertView.findViewById(R.id.iv_item_state);
            viewTag.viewCheckTodayItem = convertView.findViewById(R.id.view_check_today_item);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }

        // The icon, background and text colour are cleared first because convertView is recycled
        // and the early return below would otherwise keep the previous cell's styling.
        viewTag.ivItemState.setImageDrawable(null);
        viewTag.tvTitle.setBackground(null);
        viewTag.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
        final DateGrid dateGrid = dateGrids.get(position);
        if (dateGrid.isToday()) {
            viewTag.tvTodayTip.setVisibility(View.VISIBLE);
        } else {
            viewTag.tvTodayTip.setVisibility(View.GONE);
        }
        if (selectedPosition == position) {
            viewTag.viewCheckTodayItem.setVisibility(View.VISIBLE);
        } else {
            viewTag.viewCheckTodayItem.setVisibility(View.GONE);
        }
        viewTag.tvTitle.setText(dateGrid.getTitle());

        // Cells with an empty title skip the database checks entirely.
        if (!TextUtils.isEmpty(dateGrid.getTitle()) && isHasEditDayTip(dateGrid.getLocalDate().toString("yyyy-MM-dd"))){
            viewTag.ivItemEdit.setVisibility(View.VISIBLE);
        }else{
            viewTag.ivItemEdit.setVisibility(View.GONE);
        }

        int ovulationIcon;
        LocalDate date = dateGrid.getLocalDate();

        // This is positive when the cell lies before firstTime. With re 28 and num 7, cells more
        // than 21 days earlier get no state styling. Without a firstTime no cell lies before it.
        int daysBeforeFirst = TextUtils.isEmpty(firstTime) ? 0 : Days.daysBetween(date, LocalDate.parse(firstTime)).getDays();

        if (daysBeforeFirst > re - num) { //超出范围时 生理期 排卵期 安全期都不显示
            return convertView;
        }

        // These layout params belong to the recycled icon view. Each styled state removes both
        // rules before adding its own, otherwise rules from an earlier cell would stack.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTag.ivItemState.getLayoutParams();

        switch (dateGrid.getState()) {
            case 0:
                // Today gives 0 here, so it counts as not in the future and gets shape82 like past
                // days.
                int day = Days.daysBetween(LocalDate.now(), date).getDays(); //所选时间与当前相差的天数
                if (day > 0) //比当前日期大 未来
                    viewTag.tvTitle.setBackgroundResource(R.drawable.shape81);
                else
                    viewTag.tvTitle.setBackgroundResource(R.drawable.shape82);
                viewTag.tvTitle.setTextColor(Color.WHITE);
                viewTag.ivItemState.setImageDrawable(null);
                break;
            case 1:
                viewTag.tvTitle.setBackground(null);
                viewTag.tvTitle.setTextColor(Color.parseColor("#CBACD8"));
                // isShow comes from the Switch preference; when it is off, states 1 and 2 both
                // fall back to v11.
                if (isShow) {
                    viewTag.ivItemState.setImageResource(R.drawable.e9);
                } else {
                    viewTag.ivItemState.setImageResource(R.drawable.v11);
                }
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_grid_layout);
                break;
            case 2:
                ovulationIcon = R.drawable.v8;
                viewTag.tvTitle.setBackground(null);
                viewTag.tvTitle.setTextColor(Color.parseColor("#9DD88F"));
                if (isShow) {
                    viewTag.ivItemState.setImageResource(ovulationIcon);
                } else {
                    viewTag.ivItemState.setImageResource(R.drawable.v11);
                }
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_grid_layout);
                break;
            case 3:
                viewTag.tvTitle.setBackground(null);
                viewTag.tvTitle.setTextColor(Color.parseColor("#FECA73"));
                // State 3 follows the age flag instead of isShow, and its icon is centred rather
                // than left-aligned to item_grid_layout.
                if (age) {
                    viewTag.ivItemState.setImageResource(R.drawable.v3);
                } else {
                    viewTag.ivItemState.setImageResource(R.drawable.v11);
                }

                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            default:
                // Any other state code leaves the cell unstyled and hides the edit icon, even when
                // isHasEditDayTip found saved data.
                viewTag.ivItemEdit.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Only stores the index; the marker moves when the list redraws and getView runs again.
     */
    public void setSeclection(int position) {
        selectedPosition = position;
    }

    /**
     * Holds the views found once per inflated cell, so recycled rows skip findViewById.
     */
    public static class ViewTag {
        public TextView tvTitle, tvTodayTip;
        public ImageView ivItemState, ivItemEdit;
        public View viewCheckTodayItem;
    }
}
