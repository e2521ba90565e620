/*
 * Defines the ONU command that fetches the TR-069 ACS settings. sendCommand registers a request
 * carrying this object with the channel, buildCommand supplies a fixed command line whatever the
 * arguments, and parseResult turns the reply text into a Tr069Config.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.text.ParseException;

public class Tr069AcsInfoCommand implements OnuCommand {


    public static final String TAG = "b30";


    @Override
    public void sendCommand(CommandChannel channel) {
        CommandRequest request = new CommandRequest();
        request.id = OnuCommandType.EG_GET_TR069ACS_INFO.ordinal();
        request.name = OnuCommandType.EG_GET_TR069ACS_INFO.toString();
        request.flags = 196608;
        request.command = this;
        channel.register(request);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showitmsconn";
    }

    @Override
    public <V> V parseResult(String cmdString) throws ParseException {
        Tr069Config mTr069Config = new Tr069Config();
        // An empty reply is an error. Otherwise each CRLF-separated line is logged with any
        // password line masked, then matched by the label before its first colon; unmatched lines
        // are ignored.
        if (TextUtils.isEmpty(cmdString)) throw new ParseException("命令没有返回", 0);
        String[] strings = cmdString.split("\r\n");
        if (strings.length > 0) {//处理每个字符串
            String[] tmp;
            for (String str : strings) {
                LogUtil.log(TAG, "TR069 ACS:" + (str.contains("tUserPassword") ? "tUserPassword:***" : str));

                tmp = str.split(":");
                if (tmp[0].contains("tURL")) {
                    if (tmp.length > 1) {
                        // The URL itself contains colons, so take everything after the first one
                        int points = str.indexOf(":");
                        if (points > 0) {
                            mTr069Config.setUrl(str.substring(points + 1).trim());
                        }
                    }
                } else if (tmp[0].contains("tUserName")) {
                    // Only the text between the first and second colon is kept; e.g. "tUserName:
                    // admin" gives "admin".
                    if (tmp.length > 1) {
                        mTr069Config.setAcsUser(tmp[1].trim());
                    }
                } else if (tmp[0].contains("tUserPassword")) {
                    if (tmp.length > 1) {
                        // Everything after the first colon is kept, colons included.
                        mTr069Config.setAcsPassword(str.substring(str.indexOf(":") + 1).trim());
                    }
                }
            }
        }
        // Unchecked cast: the caller's V must accept a Tr069Config, or a ClassCastException
        // surfaces where the result is used.
        return (V) mTr069Config;
    }
}
