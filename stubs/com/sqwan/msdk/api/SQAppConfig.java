/*
 * Stand-in for the 37wan SDK's app config: the game id and partner the app was registered with.
 */
package com.sqwan.msdk.api;

public class SQAppConfig {
    private final String gameid;
    private final String partner;

    public SQAppConfig(String gameid, String partner) {
        this.gameid = gameid;
        this.partner = partner;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPartner() {
        return partner;
    }
}
