/*
 * Lists one analysis row per entry of menstruationTimes, showing its cycle and count text, a
 * period range, a month icon, and fertile and safe windows. The period range runs from the entry's
 * start time to the date DataUtil.getDateStr returns for that start and the cycle minus one. The
 * fertile and safe windows are counted back from the start of the entry at the same position in
 * menstruationTimeList. Each safe window is shown only when DataUtil.compareDate on its bounds
 * returns zero or more.
 */
package selritra.pailuanqi.jisuan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetia.lijia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.ui.fragment.util.DataUtil;

public class DailyAnalysisAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * This list is read at the same position as menstruationTimes, so it must hold at least as
     * many entries as getCount reports.
     */
    private final List<MenstruationTime> menstruationTimes;
    private final List<MenstruationTime> menstruationTimeList;
    /**
     * Maps Joda month numbers 1 to 12 to a month icon and is filled once in the constructor.
     */
    private final Map<Integer,Integer> monthIcons = new HashMap<>();

    public DailyAnalysisAdapter(List<MenstruationTime> menstruationTimes, List<MenstruationTime> menstruationTimeList, Context context) {
        this.mContext = context;
        this.menstruationTimes = menstruationTimes;
        this.menstruationTimeList = menstruationTimeList;
        monthIcons.put(1,R.drawable.icon_01);
        monthIcons.put(2,R.drawable.icon_02);
        monthIcons.put(3,R.drawable.icon_03);
        monthIcons.put(4,R.drawable.icon_04);
        monthIcons.put(5,R.drawable.icon_05);
        monthIcons.put(6,R.drawable.icon_06);
        monthIcons.put(7,R.drawable.icon_07);
        monthIcons.put(8,R.drawable.icon_08);
        monthIcons.put(9,R.drawable.icon_09);
        monthIcons.put(10,R.drawable.icon_10);
        monthIcons.put(11,R.drawable.icon_11);
        monthIcons.put(12,R.drawable.icon_12);
    }

    @Override
    public int getCount() {
        return menstruationTimes.size();
    }

    @Override
    public Object getItem(int position) {
        return menstruationTimes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_analysis_new, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MenstruationTime menstruationTime = menstruationTimes.get(position);
        final LocalDate periodStart = new LocalDate(menstruationTime.getStartTime());


        holder.tvAnalyCycle.setText(Html.fromHtml(mContext.getString(R.string.text_fenxi_re_tip,""+menstruationTime.getCycle())));
        holder.tvAnalyCount.setText(Html.fromHtml(mContext.getString(R.string.text_fenxi_all_tip,""+menstruationTime.getMenCount())));
        String formatDateString = DataUtil.getDateStr(menstruationTime.getStartTime(), menstruationTime.getCycle() - 1, true);
        final LocalDate periodEnd = new LocalDate(formatDateString);
        holder.tvYjq.setText(String.format("月经期\n%s~%s", periodStart.toString("MM-dd"),periodEnd.toString("MM-dd")));
        // Joda's getMonthOfYear returns 1 to 12, and each is a key here, so the icon_01 fallback
        // only guards the lookup.
        holder.ivAnalyMonth.setImageResource(monthIcons.containsKey(periodStart.getMonthOfYear())?monthIcons.get(periodStart.getMonthOfYear()):R.drawable.icon_01);
        // The fertile and late safe windows use this second list, not the row's own start date.
        final LocalDate menstruation = new LocalDate(menstruationTimeList.get(position).getStartTime());
        //计算易孕期  //排卵期前面
        LocalDate yj1 = menstruation.minusDays(19);
        // Worked example: with the paired start on day D, the fertile window runs from D-19 to
        // D-10 and the late safe window from D-9 to D-1, both printed as MM-dd.
        LocalDate yj2 = menstruation.minusDays(10);
        holder.tvYyq.setText(String.format("易孕期\n%s~%s", yj1.toString("MM-dd"),yj2.toString("MM-dd")));

        // 易孕期之后到下一次月经之前的安全期
        int compareDate = DataUtil.compareDate(yj2.plusDays(1), menstruation.minusDays(1));
        // The label recomputes the same bounds that were passed to compareDate. A negative result
        // hides the row, so a recycled view does not keep the previous row's range.
        if (compareDate >= 0){
            holder.tvAqqEnd.setVisibility(View.VISIBLE);
            holder.tvAqqEnd.setText(String.format("安全期\n%s~%s", yj2.plusDays(1).toString("MM-dd"),menstruation.minusDays(1).toString("MM-dd")));
        }else {
            holder.tvAqqEnd.setVisibility(View.GONE);
        }

        // 月经期之后到易孕期之前的安全期
        int compareDate2 = DataUtil.compareDate(periodEnd.plusDays(1), yj1.minusDays(1));
        if (compareDate2 >= 0){
            holder.tvAqqStart.setVisibility(View.VISIBLE);
            holder.tvAqqStart.setText(String.format("安全期\n%s~%s", periodEnd.plusDays(1).toString("MM-dd"),yj1.minusDays(1).toString("MM-dd")));
        }else {
            holder.tvAqqStart.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder {
        private final TextView tvAnalyCycle;
        private final TextView tvAnalyCount;
        private final ImageView ivAnalyMonth;
        private final TextView tvYjq, tvAqqStart, tvYyq, tvAqqEnd;

        public ViewHolder(View view) {
            tvYjq = view.findViewById(R.id.tv_yjq);
            tvAqqStart = view.findViewById(R.id.tv_aqq_start);
            tvYyq = view.findViewById(R.id.tv_yyq);
            tvAqqEnd = view.findViewById(R.id.tv_aqq_end);
            tvAnalyCount = view.findViewById(R.id.tv_all_day);
            tvAnalyCycle = view.findViewById(R.id.tv_re_day);
            ivAnalyMonth = view.findViewById(R.id.iv_analy_month);
        }
    }

}
