/*
 * Shows the access points from a remote scan in a pull-to-refresh list and lets the user pick one
 * to connect to. Scan results arrive in batches through onScanResult: state 0 clears the list,
 * state 1 appends to it and state 2 ends the scan. Tapping a row stops scanning, records the row
 * in selectedIndex and opens an ApSettingDialog. When onApSelected later reports success, the
 * linked flag moves from the previously connected row to that one. The presenter received in
 * onApConnectRequested is used without null checks by onScanStarted, onPause and row clicks, so it
 * must be set before any of them run.
 */
package com.ralvivan.wifiboxassistant.apfunction;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.ralvivan.ApListViewAdapter;
import com.ralvivan.RemoteScanCallbacks.ApConnectCallback;
import com.ralvivan.RemoteScanCallbacks.RemoteScanListener;
import com.ralvivan.ApScanController;
import com.ralvivan.ApSettingDialog;
import com.ralvivan.DialogHelper;
import com.ralvivan.DialogHelper.DialogCallback;
import com.ralvivan.NullabilityHint;
import com.ralvivan.ToastUtil;
import com.ralvivan.wifiboxassistant.R;
import com.ralvivan.wifiboxassistant.bean.RemoteScanApBean;
import com.ralvivan.wifiboxassistant.bean.RemoteScanApBean.DataBean;
import com.ralvivan.wifiboxassistant.util.BaseDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanApActivity extends BaseDialogActivity implements RemoteScanListener {
    public static final String TAG = "ScanApActivity";
    public ApConnectCallback presenter;

    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    public ArrayList<DataBean> dataList = new ArrayList<>();
    public ApListViewAdapter adapter;
    public TextView tipView;
    /**
     * The row tapped most recently; onApSelected flags this row as linked, so it must still point
     * at the same entry when the connection succeeds.
     */
    public int selectedIndex;
    /**
     * Static, so the connection state outlives this activity instance; it is set in onApSelected
     * and cleared by onScanStopped and onScanCompleted.
     */
    public static boolean connected;
    public static RemoteScanApBean.DataBean connectedBean;
    public ApSettingDialog connector = null;
    /**
     * The row currently flagged as linked, or -1 when there is none; it is reloaded from the
     * adapter each time scanning stops.
     */
    public int connectedIndex = -1;

    @Override
    public void onApSelected(DataBean dataBean) {
        connected = true;
        connectedBean = dataBean;
        Toast.makeText(context, R.string.key_ap_connect_success, Toast.LENGTH_LONG).show();
        DialogHelper.hide(context);

        // Example: with row 2 linked and row 5 selected, row 2 gets linked 0, row 5 gets linked 1,
        // and connectedIndex becomes 5.
        if (connectedIndex != -1) {
            DataBean last = dataList.get(connectedIndex);
            last.setLinked(0);
            dataList.set(connectedIndex, last);
        }
        DataBean newDataBean = dataList.get(selectedIndex);
        newDataBean.setLinked(1);
        dataList.set(selectedIndex, newDataBean);
        adapter.notifyDataSetChanged();

        connectedIndex = selectedIndex;
    }

    @Override
    public void onApConnectRequested(ApConnectCallback presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onScanResult(final List<RemoteScanApBean.DataBean> beans, final int state) {
        // Runs on the UI thread because dataList backs the adapter; any state other than 0, 1 or 2
        // is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 0:
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        break;

                    case 1:
                        dataList.addAll(beans);
                        adapter.notifyDataSetChanged();

                        break;
                    case 2:
                        if (dataList.size() > 0) {
                            DialogHelper.hide(context);
                            updateScanState(false);
                        } else {
                            // A scan that ends with no entries is reported as error state 0, which
                            // leaves pull-to-refresh on so the user can retry.
                            onScanError(0, "刚出了点小差");
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(@NullabilityHint Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_ap);
        new ApScanController(ScanApActivity.this, this, this);
        initViews();
        onScanStarted();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connector != null) {
            connector.dismissDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the remote scan and the spinner whenever the activity leaves the foreground; only
        // a pull-to-refresh starts a new scan.
        presenter.onScanFinished();
        updateScanState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (connector != null) {
            connector.hideDialog();
        }
    }

    @Override
    public void onScanError(final int state, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                updateScanState(false);
                // Code 136 turns off pull-to-refresh and tells the user to exit and reconnect;
                // every other code invites a pull-to-refresh instead.
                if (state == 136) {
                    tipView.setText(message + "退出重连");
                    refreshLayout.setEnabled(false);
                } else {
                    tipView.setText(message + getString(R.string.key_downpush_refresh));
                }
                tipView.setVisibility(View.VISIBLE);
                DialogHelper.hide(context);
            }
        });
    }

    @Override
    public void onScanStarted() {
        // The scan is shown as running only while the presenter reports it is connecting;
        // otherwise a failure toast is shown and the spinner stops.
        if (presenter.isConnecting()) {
            DialogHelper.reset();
            DialogHelper.show(context, context.getString(R.string.key_ap_scanning), dialogCallback);
            updateScanState(true);
        } else {
            ToastUtil.show("指令发送失败");
            updateScanState(false);
        }
    }

    @Override
    public void onScanStopped() {
        Toast.makeText(context, R.string.key_ap_connect_fail, Toast.LENGTH_LONG).show();
        connected = false;
        connectedBean = null;
        DialogHelper.hide(context);
    }

    public void updateScanState(boolean isStatScan) {
        refreshLayout.setRefreshing(isStatScan);
        if (isStatScan) {
            tipView.setText(R.string.key_scanning_around_ap);
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setText("搜到ap数：" + dataList.size());
            tipView.setVisibility(View.VISIBLE);
            // Each time a scan stops, connectedIndex is reloaded from the adapter's selected
            // position, so onApSelected unflags the row the adapter reports.
            connectedIndex = adapter.getSelectedPosition();
        }
    }

    @Override
    public void onScanCompleted() {
        // Drops the shared connection state before the configuring dialog is shown, so connected
        // reads false until onApSelected runs again.
        connected = false;
        connectedBean = null;
        DialogHelper.show(context, getString(R.string.key_configuringTheNetwor), dialogCallback);

    }

    public DialogCallback dialogCallback = new DialogCallback() {

        @Override
        public void onDismiss() {

        }
    };


    private void logApList(ArrayList<RemoteScanApBean.DataBean> nets) {
        for (RemoteScanApBean.DataBean item : nets) {
            Log.d(TAG, item.toString());
        }
    }


    private void initViews() {
        listView = findViewById(R.id.apInfoListView);
        refreshLayout = findViewById(R.id.refreshAppList);
        tipView = findViewById(R.id.tip);

        ButterKnife.bind(this);
        adapter = new ApListViewAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops scanning, then records the tapped row so onApSelected can flag it once the
                // connection succeeds.
                presenter.onScanFinished();
                selectedIndex = position;
                DataBean bean = dataList.get(position);
                connector = new ApSettingDialog(ScanApActivity.this.context, bean, presenter);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns on the spinner and tip, then lets onScanStarted check the presenter again
                // and show the scanning dialog.
                updateScanState(true);
                onScanStarted();
            }
        });

        // The list opens in the scanning state; onCreate then calls onScanStarted, which switches
        // it to stopped if the presenter is not connecting.
        updateScanState(true);
    }
}
