/*
 * Base for list adapters over a replaceable list of T: subclasses build each row in getView, while
 * the count, item lookup and position-based ids all come from the shared items list.
 */
package com.zendevo.myplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class  BaseListAdapter<T> extends BaseAdapter {

    private Context context;

    protected List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Keeps the caller's list reference and tells attached views to redraw.
     */
    public void setItems(List<T> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems(){
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so nothing is drawn before setItems has run.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
