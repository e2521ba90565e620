/*
 * Builds and registers the shell command that sets the base MAC address. The caller passes the MAC
 * to buildCommand, sendCommand registers a request carrying this object on a channel, and
 * parseResult passes the reply to the shared set-result parser.
 */
package com.ralvivan;

import java.security.InvalidParameterException;
import java.text.ParseException;

/**
 * 修改MAC地址
 */
public class MacCommand implements OnuCommand {
    /**
     * @param params 长度：1更新MAC值。
     */
    @Override
    public String buildCommand(Object... params) {
        // Only the first element is read, and it is cast to String, so a non-string argument fails
        // with ClassCastException.
        String mac = (String) TextParseUtils.requireMinLength(1, params)[0];
        if (!MacUtil.isMacAddress(mac)){
            throw new InvalidParameterException("mac(" + mac + "),不合法");
        }
        // Colons are removed before formatting, e.g. 00:11:22:33:44:55 becomes "sys mac
        // 001122334455 -n".
        return String.format("sys mac %s -n", mac.replace(":",""));
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        // A null channel makes this a no-op; no request is registered.
        if (channel != null){
            CommandRequest request = new CommandRequest();
            request.id = CommandType.EG_SET_BASE_MAC.ordinal();
            request.name = CommandType.EG_SET_BASE_MAC.toString();
            request.flags = 196608;
            request.timeout = 17000;
            request.command = this;
            channel.register(request);

        }
    }

    /**
     *
     * @param response 命令的返回数据
     * @param <V> 存放数据
     */
    @Override
    public <V> V parseResult(String response) throws ParseException {

        return (V) ResponseParser.parseSetResult(response);

    }
}
