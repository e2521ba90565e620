package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

/**
 * Rows of AreaCodeInfo in the ONU config database.
 */
public final class AreaCodeDao extends OnuConfigDao<AreaCodeInfo> {
    public AreaCodeDao(Context context) {
        super(context, AreaCodeInfo.class);
    }
}
