/*
 * Drives AP scanning and connecting through Wifi6BoxOperApi: the constructor starts the box
 * service with boxCallback, the view asks for scans through isConnecting and for connections
 * through connectAp, and the box reports back through boxCallback. A scan asked for before the box
 * links waits in scanPending and is sent once link report 135 arrives. The flags, connectingAp and
 * lastScan are shared between the view's calls and the callback, which posts its view updates to
 * the host's UI thread.
 */
package com.ralvivan;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralvivan.support.openapi.Wifi6BoxOperApi;
import com.ralvivan.wifiboxassistant.bean.RemoteScanApBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描AP界面的控制器：启动wifi6转接盒服务，按界面请求扫描、连接AP，把转接盒的回复交给界面（主线程）。
 */
public class ApScanController implements RemoteScanCallbacks.ApConnectCallback {
    public static final String TAG = "ApScanController";
    public Activity host;
    public RemoteScanCallbacks.RemoteScanListener view;
    /**
     * False when the box service could not be started; scans are then refused.
     */
    public boolean started;
    /**
     * Set by the box's link report (135), cleared when the link drops (136).
     */
    public boolean boxLinked = false;
    /**
     * A scan asked for before the box linked is sent once the link is up.
     */
    public boolean scanPending = false;
    /**
     * True from a scan request until its report, an error report or onScanFinished; scanApReport
     * ignores reports while it is false.
     */
    public boolean scanning = false;
    public List<RemoteScanApBean.DataBean> lastScan = new ArrayList<>();
    /**
     * AP of the connect in flight; connectApReport and reportState take and clear it.
     */
    public Wifi6BoxOperApi.ApBean connectingAp;

    public ApScanController(Context context, RemoteScanCallbacks.RemoteScanListener view, Activity host) {
        // Stored as the application context so the static field does not keep an activity alive.
        ToastUtil.context = context.getApplicationContext();
        this.view = view;
        this.host = host;
        // The view needs this presenter before its first scan request.
        view.onApConnectRequested(this);
        started = Wifi6BoxOperApi.initWifiBox(boxCallback);
    }

    @Override
    public boolean connectAp(Wifi6BoxOperApi.ApBean ap) {
        // Stored before the request so connectApReport can match its result to this AP.
        connectingAp = ap;
        view.onScanCompleted();
        return Wifi6BoxOperApi.connectAp(ap, boxCallback);
    }

    @Override
    public void onScanFinished() {
        scanning = false;
        scanPending = false;
    }

    /**
     * Starts a scan; false when the request could not be handed to the box service.
     */
    @Override
    public boolean isConnecting() {
        if (!started) {
            return false;
        }
        scanning = true;
        if (boxLinked) {
            return Wifi6BoxOperApi.scanAp(boxCallback);
        }
        // Not linked yet: the scan is parked and true is returned though nothing was sent.
        scanPending = true;
        return true;
    }

    public void onUi(Runnable runnable) {
        host.runOnUiThread(runnable);
    }

    public RemoteScanApBean.DataBean findScanned(Wifi6BoxOperApi.ApBean ap) {
        for (RemoteScanApBean.DataBean bean : lastScan) {
            // Matches the AP's MAC against each BSSID when it has one, otherwise its ESSID against
            // each ESSID; the first hit wins and null means no match.
            if (ap.getApMac() != null ? ap.getApMac().equals(bean.getBssid()) : ap.getApEssid().equals(bean.getEssid())) {
                return bean;
            }
        }
        return null;
    }

    public Wifi6BoxOperApi.WifiBoxUiCallback boxCallback = new Wifi6BoxOperApi.WifiBoxUiCallback() {
        @Override
        public void initWifiBoxReport(final int state) {
            if (state == 135) {
                boxLinked = true;
                // Sent on the UI thread, where the view's own scan requests run.
                onUi(new Runnable() {
                    @Override
                    public void run() {
                        if (scanPending) {
                            // Cleared before the send so a second link report does not scan again.
                            scanPending = false;
                            Wifi6BoxOperApi.scanAp(boxCallback);
                        }
                    }
                });
            } else {
                onUi(new Runnable() {
                    @Override
                    public void run() {
                        view.onScanError(state, "wifi6转接盒连接超时");
                    }
                });
            }
        }

        @Override
        public void destroyWifiBoxReport(int state) {
            Log.v(TAG, "destroyWifiBoxReport " + state);
        }

        @Override
        public void scanApReport(int state, String info) {
            // Reports that arrive after an error, onScanFinished or an earlier report are dropped.
            if (!scanning) {
                return;
            }
            scanning = false;
            RemoteScanApBean result = null;
            try {
                // A parse failure is logged and leaves an empty list, which still reaches the
                // view.
                result = JsonMapper.fromJson(info, RemoteScanApBean.class);
            } catch (RuntimeException e) {
                Log.e(TAG, "扫描结果解析失败：" + info);
            }
            final List<RemoteScanApBean.DataBean> aps = new ArrayList<>();
            if (result != null && result.getDataList() != null) {
                aps.addAll(result.getDataList());
            }
            lastScan = aps;
            onUi(new Runnable() {
                @Override
                public void run() {
                    // The same list goes to the view three times, with 0, 1 and 2 as second
                    // argument.
                    view.onScanResult(aps, 0);
                    view.onScanResult(aps, 1);
                    view.onScanResult(aps, 2);
                }
            });
        }

        @Override
        public void connectApReport(final int state, String info) {
            // Read and cleared here so the posted runnable uses this AP even if another connect
            // starts.
            final Wifi6BoxOperApi.ApBean ap = connectingAp;
            connectingAp = null;
            onUi(new Runnable() {
                @Override
                public void run() {
                    if (state == 114 && ap != null) {
                        view.onApSelected(findScanned(ap));
                    } else {
                        view.onScanStopped();
                    }
                }
            });
        }

        @Override
        public void reportState(final int state, final String info) {
            if (state == 135) {
                return;
            }
            if (state == 136) {
                boxLinked = false;
            }
            // Captured before clearing, so the error goes to onScanStopped when a connect was in
            // flight.
            final boolean wasConnecting = connectingAp != null;
            connectingAp = null;
            scanning = false;
            onUi(new Runnable() {
                @Override
                public void run() {
                    if (wasConnecting) {
                        view.onScanStopped();
                    } else {
                        view.onScanError(state, info);
                    }
                }
            });
        }
    };
}
