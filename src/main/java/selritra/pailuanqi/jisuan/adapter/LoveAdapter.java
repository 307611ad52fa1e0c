/*
 * Binds a list of LoveModel records to list-view rows and reports a tapped row's record to an
 * OnLoveListener. Callers hand in records through setLoveModels, which copies them into the
 * adapter's own list. getCount, getItem and getView all read that list. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, and it colours the remark and cuoshi text
 * according to their content.
 */
package selritra.pailuanqi.jisuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetia.lijia.R;

import java.util.ArrayList;
import java.util.List;

import selritra.pailuanqi.jisuan.bean.LoveModel;

public class LoveAdapter extends BaseAdapter {

    /**
     * Only setLoveModels changes this list, and it replaces the contents rather than the
     * reference.
     */
    private List<LoveModel> loveModels = new ArrayList<>();
    private final Context context;
    private final OnLoveListener onLoveListener;

    public LoveAdapter(Context context, OnLoveListener onLoveListener) {
        this.context = context;
        this.onLoveListener = onLoveListener;
    }

    @Override
    public int getCount() {
        return loveModels.size();
    }

    @Override
    public Object getItem(int position) {
        return loveModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same record gets a different id once the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null){
            // Only a fresh row pays for inflation and findViewById. A recycled row brings its
            // holder back through the tag.
            view = LayoutInflater.from(context).inflate(R.layout.item_aiai, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final LoveModel loveModel = loveModels.get(position);
        viewHolder.tvCuoshi.setText(loveModel.getCuoshi());
        viewHolder.tvTime.setText(loveModel.getTime());
        // TextUtils.isEmpty treats both null and an empty remark as missing, and shows the grey
        // placeholder instead.
        if (TextUtils.isEmpty(loveModel.getRemark())){
            viewHolder.tvRemark.setTextColor(Color.parseColor("#D5D5D5"));
            viewHolder.tvRemark.setText("无备注");
        }else {
            viewHolder.tvRemark.setText(loveModel.getRemark());
            viewHolder.tvRemark.setTextColor(Color.parseColor("#FF779A"));
        }
        // TextUtils.equals accepts a null cuoshi, which counts as unequal and gets the green
        // colour.
        if (TextUtils.equals(loveModel.getCuoshi(), "无措施")){
            viewHolder.tvCuoshi.setTextColor(Color.parseColor("#FF779A"));
        }else {
            viewHolder.tvCuoshi.setTextColor(Color.parseColor("#80D98E"));
        }
        // The listener is reset on every bind, so a recycled row reports the record now at this
        // position, not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLoveListener != null){
                    onLoveListener.upData(loveModel);
                }
            }
        });
        return view;
    }

    public void setLoveModels(List<LoveModel> loveModels) {
        // A null argument throws from addAll after the list is already cleared. Nothing is
        // notified here, so callers call notifyDataSetChanged for the rows to redraw.
        this.loveModels.clear();
        this.loveModels.addAll(loveModels);
    }

    public static class ViewHolder{
        private final TextView tvTime;
        private final TextView tvCuoshi;
        private final TextView tvRemark;

        public ViewHolder(View view) {
            tvTime = view.findViewById(R.id.tv_time);
            tvCuoshi = view.findViewById(R.id.tv_cuoshi);
            tvRemark = view.findViewById(R.id.tv_remark);
        }
    }

    /**
     * Receives the record of the tapped row. Passing null to the constructor just turns taps off.
     */
    public interface OnLoveListener{
        public void upData(LoveModel loveModel);
    }

}
