package app.common.core.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the small list adapters that are written inline: the subclass supplies getCount,
 * getItem, getItemId and getView.
 */
public abstract class SimpleListAdapter extends BaseAdapter {
}
