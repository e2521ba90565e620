/*
 * Queries the XPON state and reports the optical link as a Boolean. The reply is split into lines,
 * and a LinkSta line whose extracted number contains 0 yields false; otherwise the result is true.
 * sendCommand registers a request carrying this command on a channel.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * 检测是否连接中：false为没连接，true已连接
 */
public class OpticalStateCommand implements OnuCommand{
    @Override
    public String buildCommand(Object... params) {
        return "tcapi show XPON";
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        if (channel != null){
            CommandRequest request = new CommandRequest();
            request.id = CommandType.EG_GET_OPTICAL_STATE.ordinal();
            request.name = CommandType.EG_GET_OPTICAL_STATE.toString();
            request.flags = 196608;
            request.timeout = 17000;
            request.command = this;
            channel.register(request);

        }
    }

    /**
     * 解析 LinkSta的状态
     */
    @Override
    public <V> V parseResult(String response) throws ParseException {
        // A null or empty reply is treated as an error rather than as a down link.
        if (TextUtils.isEmpty(response)){
            throw new ParseException("命令没有返回",0);
        }
        boolean isOpticalLinkSta = true;
        // Lines are split on CRLF; a reply with no LinkSta line at all counts as linked.
        String[] subs = response.split("\r\n");
        for (String item : subs){
            if (!TextUtils.isEmpty(item) && item.contains("LinkSta")){
               String tagStr = TextParseUtils.extractNumber(item);
                // The first matching LinkSta line returns false at once, and later lines are not
                // checked.
                if (!TextUtils.isEmpty(tagStr) && tagStr.contains("0")){
                    return (V) Boolean.valueOf(false);
                }
            }
        }

        return (V) Boolean.valueOf(isOpticalLinkSta);
    }

}
