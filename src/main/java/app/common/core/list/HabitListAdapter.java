/*
 * Feeds a list dialog with symptom records, one two-line row each: the record's date string on top
 * and its symptom names below. Rows are read straight from the list passed in, so a change to that
 * list shows only once the adapter is notified or rebuilt.
 */
package app.common.core.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import selritra.pailuanqi.jisuan.bean.Symptom;

/**
 * The symptom records of the habit screen's month: one row per day, its date over its symptoms.
 */
public class HabitListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Symptom> symptoms;

    public HabitListAdapter(Context context, List<Symptom> symptoms) {
        this.context = context;
        this.symptoms = symptoms;
    }

    @Override
    public int getCount() {
        return symptoms.size();
    }

    @Override
    public Object getItem(int position) {
        return symptoms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position, so ids do not stay with a record when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform two-line layout is inflated only when no recycled row is offered; a
            // reused row keeps its views and only gets new text.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Symptom symptom = symptoms.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(symptom.getDateString());
        // The content holds the names joined by "&", with a trailing "&".
        String content = symptom.getContent().replaceAll("&+$", "").replace("&", "、");
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(content);
        return convertView;
    }
}
