/*
 * Stand-in for the device-data report service's result model, with the one field the project reads.
 */
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportResult {
    public boolean success;
}
