/*
 * Adapts a JSONArray of item objects to a ListView. Each row's JSONObject goes to one
 * AdItemListViewHolder, which holds the click listener and builds or reuses the row view.
 */
package com.selvano.apps.radertools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvano.apps.radertools.holder.AdItemListViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItemListViewAdapter extends BaseAdapter {
    private Context context;
    private AdItemListViewHolder adItemListViewHolder;
    // 数据源
    private JSONArray items;

    public AdItemListViewAdapter(Context context, JSONArray items, AdItemListViewHolder.OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        adItemListViewHolder = new AdItemListViewHolder(context, listener);
    }

    @Override
    public int getCount() {
        try {
            // A null array throws here; the catch turns that into zero rows.
            return items.length();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids change if the array is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = null;
        try {
            // An out-of-range index leaves json null, which is still passed to the holder.
            json = (JSONObject) items.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adItemListViewHolder.getConvertView(position, convertView, parent, json);
    }
}
