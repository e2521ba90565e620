/*
 * Binds access-point scan records to list rows. getView inflates the row layout only for a null
 * convertView, caches its children in a ViewHolder stored as the view's tag, then fills SSID, band
 * and channel, BSSID with RSSI, link speed, a path-loss distance estimate, a lock or open signal
 * icon and a band-based SSID colour. While binding, it also stores the position of a linked record
 * in selectedPosition, so getSelectedPosition reflects only rows bound so far.
 */
package com.ralvivan;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.wifiboxassistant.R;
import com.ralvivan.wifiboxassistant.bean.RemoteScanApBean;

import java.util.ArrayList;

public class ApListViewAdapter extends BaseAdapter {
    public static String TAG = "ApListViewAdapter";
    public ArrayList<RemoteScanApBean.DataBean> dataList;
    public LayoutInflater inflater;
    /**
     * Stays -1 until getView binds a record whose linked flag is 1; from then on it holds the
     * position of the most recently bound linked row.
     */
    public int selectedPosition = -1;

    public ApListViewAdapter(Context context, ArrayList<RemoteScanApBean.DataBean> arrayList) {
        this.dataList = arrayList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Frequency arrives in GHz and is multiplied by 1000 to give MHz; Double.parseDouble throws
     * NumberFormatException if either string is not numeric.
     */
    public double estimateDistance(String rssi, String frequency) {
        return computeDistance(Double.parseDouble(rssi), Double.parseDouble(frequency) * 1000.0d);
    }

    /**
     * Free-space path loss solved for distance in metres: 10^((27.55 - 20*log10(MHz) + |rssi|) /
     * 20). For rssi -60 at 2400 MHz: 27.55 - 67.60 + 60 = 19.95, divided by 20 is 0.997, giving
     * about 9.94 m.
     */
    public double computeDistance(double rssi, double frequencyMhz) {
        return Math.pow(10.0d, ((27.55d - (Math.log10(frequencyMhz) * 20.0d)) + Math.abs(rssi)) / 20.0d);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public int getCount() {
        return this.dataList.size();
    }

    public Object getItem(int i) {
        return this.dataList.get(i);
    }

    /**
     * The id is simply the row position.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View view;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are looked up once; recycled rows take the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = this.inflater.inflate(R.layout.wifi_listitem, null);
            viewHolder.ssid = (TextView) view.findViewById(R.id.ssid);
            viewHolder.frequency = (TextView) view.findViewById(R.id.frequency);
            viewHolder.apMac = (TextView) view.findViewById(R.id.apMac);
            viewHolder.connectState = (TextView) view.findViewById(R.id.connectState);
            viewHolder.wifiLevel = (ImageView) view.findViewById(R.id.wifi_level);
            viewHolder.distance = (TextView) view.findViewById(R.id.distance);
            viewHolder.wifiLevel = (ImageView) view.findViewById(R.id.wifi_level);
            viewHolder.rate = (TextView) view.findViewById(R.id.rate);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        RemoteScanApBean.DataBean dataBean = this.dataList.get(i);
        viewHolder.ssid.setSelected(true);
        viewHolder.ssid.setText(dataBean.getEssid());
        StringBuilder sb = new StringBuilder();
        sb.append(dataBean.getFrequency());
        sb.append("GHz  ");
        sb.append(dataBean.getChannel());
        sb.append("Ch");
        viewHolder.frequency.setText(sb.toString());
        // The estimate is drawn only when BSSID and frequency are both non-empty; otherwise the
        // cell shows a dash.
        if (!"".equals(dataBean.getBssid()) && !"".equals(dataBean.getFrequency())) {
            viewHolder.distance.setText(String.format("%.2f m", Double.valueOf(estimateDistance(dataBean.getRssi(), dataBean.getFrequency()))));
        } else {
            viewHolder.distance.setText("-");
        }
        viewHolder.rate.setText(dataBean.getLinkSpeed());
        StringBuilder sb2 = new StringBuilder();
        sb2.append(dataBean.getBssid());
        sb2.append("    ");
        sb2.append(dataBean.getRssi());
        viewHolder.apMac.setText(sb2.toString());
        if (dataBean.getLinked() == 1) {
            viewHolder.connectState.setText("已连接");
            this.selectedPosition = i;
        } else {
            viewHolder.connectState.setText("");
        }
        // The parameter i is reused to hold the signal bucket: calculateSignalLevel maps the
        // parsed RSSI onto 5 levels, 0 to 4, which setImageLevel then applies to the icon.
        i = WifiManager.calculateSignalLevel(Integer.parseInt(dataBean.getRssi()), 5);
        // Any policy text containing WEP, PSK or EAP selects the lock icon; anything else gets the
        // open icon.
        if (dataBean.getSecurityPolicy().contains("WEP") || dataBean.getSecurityPolicy().contains("PSK") || dataBean.getSecurityPolicy().contains("EAP")) {
            viewHolder.wifiLevel.setImageResource(R.drawable.wifi_signal_lock);
        } else {
            viewHolder.wifiLevel.setImageResource(R.drawable.wifi_signal_open);
        }
        viewHolder.wifiLevel.setImageLevel(i);
        // String comparison, not numeric: "5.8" sorts after "4" and gets medium blue, while "2.4"
        // and "4" itself get black.
        if (dataBean.getFrequency().compareTo("4") > 0) {
            viewHolder.ssid.setTextColor(view.getResources().getColorStateList(R.color.mediumblue));
        } else {
            viewHolder.ssid.setTextColor(view.getResources().getColorStateList(R.color.black));
        }
        return view;
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView apMac;
        public TextView connectState;
        public TextView distance;
        public TextView frequency;
        public TextView rate;
        public TextView ssid;
        public ImageView wifiLevel;
    }
}
