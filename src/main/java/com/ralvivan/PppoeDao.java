package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * Rows of Wan.PPPoE in the ONU config database.
 */
public final class PppoeDao extends OnuConfigDao<Wan.PPPoE> {
    public PppoeDao(Context context) {
        super(context, Wan.PPPoE.class);
    }
}
