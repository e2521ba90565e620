package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * Rows of Wan in the ONU config database.
 */
public final class WanDao extends OnuConfigDao<Wan> {
    public WanDao(Context context) {
        super(context, Wan.class);
    }
}
