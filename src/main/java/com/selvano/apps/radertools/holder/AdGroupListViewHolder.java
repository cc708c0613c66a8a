/*
 * Binds one ad group row. The group's "title" goes into a TextView, and its "items" array feeds a
 * nested AdListView through a new AdItemListViewAdapter that shares this holder's click listener.
 * Rows are inflated once and tagged with the holder so a list adapter can reuse them.
 */
package com.selvano.apps.radertools.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvano.apps.radertools.AdListView;
import com.selvano.apps.radertools.R;
import com.selvano.apps.radertools.adapter.AdItemListViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGroupListViewHolder {
    private Context context;
    private LayoutInflater mInflater;
    private AdItemListViewHolder.OnItemClickListener listener;
    private JSONObject groupData;
    public AdGroupListViewHolder(Context context, AdItemListViewHolder.OnItemClickListener onClickListener){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.listener = onClickListener;
    }

    public View getConvertView(int position, View convertView, ViewGroup parent, JSONObject jsonObject){
        // A recycled view is rebound in place; only a fresh one is inflated and tagged.
        if (convertView == null) {
            convertView = mInflater. inflate(R.layout.ad_group_view, parent, false);
            convertView.setTag(this);
        }

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        AdListView adItemListView = convertView.findViewById(R.id.adItemListView);

        setConvertView(titleTextView, adItemListView, jsonObject);
        return convertView;
    }

    private void setConvertView(TextView titleTextView, AdListView adListView, JSONObject jsonObject){

        try {
            // A missing "title" or "items" throws here and is only printed; with no "title", the
            // nested list keeps whatever adapter the recycled row already had.
            titleTextView.setText(jsonObject.getString("title"));
            setAdItemListAdapter(adListView, jsonObject.getJSONArray("items"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setAdItemListAdapter(AdListView adListView, JSONArray jsonArray){
        // A new adapter is built on every bind, so scrolling back to a row rebuilds its items.
        AdItemListViewAdapter adapter = new AdItemListViewAdapter(context, jsonArray, listener);
        adListView.setAdapter(adapter);
    }
}
