/*
 * Holds two callback interfaces for a remote access point scan: a listener for scan start, stop,
 * completion, errors, result lists with a total count and a picked entry, and a connect callback
 * handed to that listener to connect, finish scanning or report connecting.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.Wifi6BoxOperApi;
import com.ralvivan.wifiboxassistant.bean.RemoteScanApBean;

import java.util.List;

public class RemoteScanCallbacks {

    public interface RemoteScanListener {
        void onScanStarted();
        void onScanCompleted();
        void onScanError(int errorCode, String errorMsg);
        void onScanStopped();
        void onScanResult(List<RemoteScanApBean.DataBean> apList, int totalCount);
        void onApSelected(RemoteScanApBean.DataBean ap);
        void onApConnectRequested(ApConnectCallback callback);
    }

    public interface ApConnectCallback {
        boolean connectAp(Wifi6BoxOperApi.ApBean ap);

        void onScanFinished();

        boolean isConnecting();
    }

}
