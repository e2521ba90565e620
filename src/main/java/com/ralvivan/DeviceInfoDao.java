package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

/**
 * Rows of DeviceInfo in the ONU config database.
 */
public final class DeviceInfoDao extends OnuConfigDao<DeviceInfo> {
    public DeviceInfoDao(Context context) {
        super(context, DeviceInfo.class);
    }
}
