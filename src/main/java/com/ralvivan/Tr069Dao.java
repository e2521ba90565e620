package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;

/**
 * Rows of Tr069Config in the ONU config database.
 */
public final class Tr069Dao extends OnuConfigDao<Tr069Config> {
    public Tr069Dao(Context context) {
        super(context, Tr069Config.class);
    }
}
