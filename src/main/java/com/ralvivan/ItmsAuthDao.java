package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

/**
 * Rows of ItmsAuthInfo in the ONU config database.
 */
public final class ItmsAuthDao extends OnuConfigDao<ItmsAuthInfo> {
    public ItmsAuthDao(Context context) {
        super(context, ItmsAuthInfo.class);
    }
}
