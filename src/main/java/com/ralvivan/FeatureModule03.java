/*
 * Reads the Fuse field of showfuse and gives true only when it is exactly "1"; a missing field
 * yields false, not an error.
 */
package com.ralvivan;

import java.text.ParseException;

/** Design A command EG_GET_FUSE_PON. */
public class FeatureModule03 extends FeatureModule {
    public FeatureModule03() {
        super(CommandId.EG_GET_FUSE_PON, "sendcmd 71 pondbg showfuse", "Fuse");
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) Boolean.valueOf("1".equals(ResponseParser.valueOf(reply, "Fuse")));
    }
}
