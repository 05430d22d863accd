/*
 * Stand-in for the device-data report service's request model: the project's code sets none of its
 * fields, so it has none.
 */
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportRequest {
}
