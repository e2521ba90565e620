package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

/**
 * The ONU's life on one platform: init (power, session, PON type, restore), stop, release and the
 * device API.
 */
public interface OnuSession {
    boolean release();

    OnuConst.ErrorNO init(OnuConst.PonType type, boolean appConfig, AreaCodeInfo info);

    void stop();

    OnuDevice2 getApi();
}
