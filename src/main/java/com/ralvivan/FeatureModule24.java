/*
 * Reads tConnReqUserName from showconnreq; a reply lacking that field raises a ParseException.
 */
package com.ralvivan;

/** Design A command EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME. */
public class FeatureModule24 extends FeatureModule {
    public FeatureModule24() {
        super(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME, "sendcmd 71 othertest tr069test showconnreq", "tConnReqUserName");
    }
}
