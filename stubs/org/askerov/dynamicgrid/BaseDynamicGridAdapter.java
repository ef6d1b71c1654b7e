/*
 * Stand-in for the dynamic-grid library's adapter base (org.askerov.dynamicgrid), which no
 * registry here serves: it holds the items it is given, in the order the grid's drags leave them.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items;

    /**
     * columns is the grid's column count, which the layout sets here.
     */
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columns) {
        this.context = context;
        this.items = new ArrayList<Object>(items);
    }

    public List<Object> getItems() {
        return items;
    }

    public void add(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /** Moves the item at from to to, shifting the ones between. */
    void reorder(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
