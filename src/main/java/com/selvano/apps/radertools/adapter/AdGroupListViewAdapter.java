/*
 * Adapts a JSONArray of group objects to a ListView. Each row's JSONObject goes to one
 * AdGroupListViewHolder, which also holds the item-click listener and builds or reuses the row
 * view.
 */
package com.selvano.apps.radertools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvano.apps.radertools.holder.AdGroupListViewHolder;
import com.selvano.apps.radertools.holder.AdItemListViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdGroupListViewAdapter extends BaseAdapter {
    private Context context;
    private AdGroupListViewHolder adGroupListViewHolder;
    // 数据源
    private JSONObject adListJsonData;
    private JSONArray groups;

    private AdItemListViewHolder.OnItemClickListener listener;

    public AdGroupListViewAdapter(Context context, JSONArray groups, AdItemListViewHolder.OnItemClickListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        // One holder instance serves every row; it gets the recycled convertView with each call.
        adGroupListViewHolder = new AdGroupListViewHolder(context, listener);
    }

    @Override
    public int getCount() {
        try {
            // A null array makes length() throw, which is caught so the list shows no rows.
            return groups.length();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return groups.get(position);
        } catch (Exception e) {
            // Out-of-range positions and a null array both end here.
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = null;
        try {
            // If the index is out of range, JSONException is caught and the holder receives a null
            // object.
            json = (JSONObject) groups.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adGroupListViewHolder.getConvertView(position, convertView, parent, json);
    }
}
