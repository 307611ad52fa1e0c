/*
 * Backs an expandable list from two parallel string arrays. Each group shows groups[i] with an
 * image that switches between v6 when expanded and v2 when collapsed. Each group holds exactly one
 * child whose text is children[i]. Both row types reuse recycled views through small holder
 * classes kept in the view tag.
 */
package selritra.pailuanqi.jisuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lantetia.lijia.R;

public class ListViewAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final String[] groups;
    /**
     * Indexed by group position, so it must be at least as long as groups.
     */
    private final String[] children;

    public ListViewAdapter(Context context, String[] groups, String[] children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has a single child.
        return children[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;

        if (null == convertView) {
            // Inflating against parent with attachToRoot false applies the layout's own size
            // params without adding the row to the list.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_changjian_content_view, parent, false);
            holder = new ChildViewHolder();
            holder.childrenItem = convertView.findViewById(R.id.chidren_item);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.childrenItem.setText(children[groupPosition]);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one, which is what lets getChild and getChildView ignore childPosition.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_changjian_title_view, parent, false);

            holder = new GroupViewHolder();
            holder.parentTextviewId = convertView.findViewById(R.id.parent_textview_id);
            holder.parentImage = convertView.findViewById(R.id.parent_image);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.parentTextviewId.setText(groups[groupPosition]);
        // The image is set on every bind, not only on inflation, so a recycled group row always
        // matches its current expanded state.
        if (isExpanded) {
            holder.parentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.v6));
        } else {
            holder.parentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.v2));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are the group and child positions, so they stay stable only while the array contents
        // keep their order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class GroupViewHolder {
        public TextView parentTextviewId;
        public ImageView parentImage;
    }

    public static class ChildViewHolder {
        public TextView childrenItem;
    }
}
