package com.ralvivan;

import com.ralvivan.support.openapi.onu.IConfigure;

/**
 * The ONU device as the session sees it: the public operations plus the hook that registers its
 * commands on the session's command channel.
 */
public interface OnuDevice2 extends IConfigure {
    void setListener(CommandChannel channel);
}
