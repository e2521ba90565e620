/*
 * Shows a list of key–value pairs as rows of the adapter_keyvalue layout, one row per pair, with
 * the key in one text view and the value in the other. getView inflates a row only when it is not
 * handed a recycled view. It keeps that row's two TextViews in a ViewHolder stored as the row's
 * tag, so reused rows skip the view lookups.
 */
package com.ralvivan.wifiboxassistant.apfunction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.KeyValuePair;
import com.ralvivan.wifiboxassistant.R;

import java.util.ArrayList;

/**
 * 显示键值对列表的适配器
 */
public class ApInfoAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<KeyValuePair> items;

    public ApInfoAdapter(Context context, ArrayList<KeyValuePair> dataList) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show up once
        // notifyDataSetChanged is called.
        items = dataList;
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so an id names the same pair only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_keyvalue, null);
            // ButterKnife fills key and value from the ids in the BindView annotations, so the
            // layout must contain both ids.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KeyValuePair pair = items.get(position);
        holder.key.setText(pair.key);
        holder.value.setText(pair.value);
        return convertView;
    }

    public static class ViewHolder {
        @BindView(R.id.textview_key)
        public TextView key;
        @BindView(R.id.textview_value)
        public TextView value;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
