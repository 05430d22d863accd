/*
 * Stand-in for the RPC client's factory type: it gives a service interface that calls the gateway.
 */
package com.alipay.android.phone.mrpc.core;

public interface aa {
    <T> T a(Class<T> clazz, b config);
}
