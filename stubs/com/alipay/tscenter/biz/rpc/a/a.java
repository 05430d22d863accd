/*
 * Stand-in for the device-data report service's API (the service is not part of this project): the
 * call whose JSON answer carries a "success" flag.
 */
package com.alipay.tscenter.biz.rpc.a;

public interface a {
    String a();
}
