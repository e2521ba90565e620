/*
 * Splits the comma-separated WanIndex value of a showwanindex reply into an ArrayList of trimmed
 * index strings.
 */
package com.ralvivan;

import android.text.TextUtils;
import java.util.ArrayList;


import java.text.ParseException;

/**
 * Lists the indexes of the ONU's WANs.
 */
public final class GetWanIndexCommand extends SendcmdCommand {
    public GetWanIndexCommand() {
        super(OnuCommandType.EG_GET_WAN_INDEX);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 wancdbg showwanindex";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        ArrayList<String> indexes = new ArrayList<>();
        String list = ResponseParser.valueOf(reply, "WanIndex");
        // TextUtils.isEmpty covers both null and "", so a missing value gives an empty list, never
        // null. For example, " 1, ,2," gives ["1","2"]: blank parts are skipped, and split drops
        // trailing empty parts.
        if (!TextUtils.isEmpty(list)) {
            for (String index : list.split(",")) {
                if (!index.trim().isEmpty()) {
                    indexes.add(index.trim());
                }
            }
        }
        return (V) indexes;
    }
}
