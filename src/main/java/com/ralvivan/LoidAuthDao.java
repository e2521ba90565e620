package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

/**
 * Rows of LoidAuthInfo in the ONU config database.
 */
public final class LoidAuthDao extends OnuConfigDao<LoidAuthInfo> {
    public LoidAuthDao(Context context) {
        super(context, LoidAuthInfo.class);
    }
}
