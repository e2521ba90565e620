/*
 * Reads tConnReqPassword from showconnreq; a reply lacking that field raises a ParseException.
 */
package com.ralvivan;

/** Design A command EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD. */
public class FeatureModule25 extends FeatureModule {
    public FeatureModule25() {
        super(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD, "sendcmd 71 othertest tr069test showconnreq", "tConnReqPassword");
    }
}
