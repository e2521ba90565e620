package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * Rows of Wan.NetInfo in the ONU config database.
 */
public final class NetInfoDao extends OnuConfigDao<Wan.NetInfo> {
    public NetInfoDao(Context context) {
        super(context, Wan.NetInfo.class);
    }
}
