/*
 * Stand-in for the RPC client's configuration (the client is not part of this project): the gateway URL.
 */
package com.alipay.android.phone.mrpc.core;

public class b {
    private String url;

    public void a(String url) {
        this.url = url;
    }

    public String a() {
        return url;
    }
}
