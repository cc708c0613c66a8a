/*
 * Binds ad item cells from JSON. getConvertView picks one of two layouts: an object with
 * "link_url" is a single ad, and any other is a pair whose "left" and "right" objects fill two
 * included halves of one row. Both paths end in getConvertViewBase and setConvertView. These set
 * the title, image height and image, and attach a click handler that builds an ACTION_VIEW intent
 * from "link_url" and passes it to the OnItemClickListener instead of starting it. The first
 * positive image height seen is kept in mImageViewHeight for all later binds.
 */
package com.selvano.apps.radertools.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvano.apps.radertools.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItemListViewHolder {
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;
    /**
     * Image height to use when a title is shown, taken from the first image whose layout gives a
     * positive height; it is 0 until then.
     */
    private int mImageViewHeight = 0;
    public AdItemListViewHolder(Context context, OnItemClickListener onClickListener){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.listener = onClickListener;
    }

    public View getConvertView(int position, View convertView, ViewGroup parent, JSONObject jsonObject) {
        boolean isOne = true;
        try {
            // A null jsonObject makes has throw, leaving isOne true, so the single-ad layout is
            // used.
            isOne = jsonObject.has("link_url");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (isOne)
            return getConvertViewOne(position, convertView, parent, jsonObject);
        else
            return getConvertViewTwo(position, convertView, parent, jsonObject);
    }

    public View getConvertViewBase(int position, View convertView, ViewGroup parent, JSONObject jsonObject){
        TextView titleTextView = convertView.findViewById(R.id.adItemTitleTextView);
        ImageView itemImageView = convertView.findViewById(R.id.adItemImageView);

        setConvertView(convertView, titleTextView, itemImageView, jsonObject);
        return convertView;
    }

    public View getConvertViewOne(int position, View convertView, ViewGroup parent, JSONObject jsonObject){
        if (convertView == null) {
            convertView = mInflater. inflate(R.layout.ad_item_view, parent, false);
            convertView.setTag(this);
        }

        return getConvertViewBase(position,convertView,parent,jsonObject);
    }

    public View getConvertViewTwo(int position, View convertView, ViewGroup parent, JSONObject jsonObject){
        if (convertView == null) {
            convertView = mInflater. inflate(R.layout.ad_item_two_view, parent, false);
            convertView.setTag(this);
        }

        try {
            // Each half is bound separately; if "left" is present but "right" is missing, the left
            // half is bound and the right half keeps its old content.
            getConvertViewBase(position, convertView.findViewById(R.id.adLeftIncludeView), parent, jsonObject.getJSONObject("left"));
            getConvertViewBase(position, convertView.findViewById(R.id.adRightIncludeView), parent, jsonObject.getJSONObject("right"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private void setConvertView(View rootView, TextView titleTextView, ImageView itemImageView, JSONObject jsonObject){


        try {
            ViewGroup.LayoutParams layoutParams = itemImageView.getLayoutParams();
            // The height is captured before it is changed below, because a recycled cell may
            // already carry MATCH_PARENT from an earlier bind without a title, and recording only
            // positive values keeps that -1 out. Example: a layout height of 120 px is recorded, a
            // cell without a title sets -1, and the next cell with a title gets 120 back.
            if(mImageViewHeight == 0 && layoutParams.height > 0)
                mImageViewHeight = layoutParams.height;

            if(jsonObject.has("title") && !jsonObject.getString("title").isEmpty()){
                titleTextView.setText(jsonObject.getString("title"));
                titleTextView.setVisibility(View.VISIBLE);

                layoutParams.height = mImageViewHeight;
            }else{
                titleTextView.setVisibility(View.GONE);

                // Without a title, the image fills the whole cell.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            itemImageView.setLayoutParams(layoutParams);

            // Only a non-empty "image_url" starts a load; otherwise the reused cell's old image is
            // cleared. RESULT keeps the transformed image in the disk cache.
            if(jsonObject.has("image_url") && !jsonObject.getString("image_url").isEmpty())
                Glide.with(rootView.getContext())
                        .load(jsonObject.getString("image_url"))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(itemImageView);
            else
                Glide.clear(itemImageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set on every bind so that a recycled cell links to its new item; a
        // missing "link_url" is caught and nothing is sent.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(jsonObject.getString("link_url"));
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    listener.OnClick(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives the ready ACTION_VIEW intent; the implementer decides how to start it.
     */
    public interface OnItemClickListener {
        void OnClick(Intent intent);
    }}
