/*
 * Runs one report call off the caller's thread. The static slot that DataReportClient.report polls
 * is its only way to hand the outcome back.
 */
package com.alipay.d.a.a.e;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Started by DataReportClient.report: asks the report service for the request's result and puts it
 * in DataReportClient.reportResult. On any failure it puts there a result with success false, so
 * the caller stops waiting.
 */
class DataReportTask implements Runnable {
	private final DataReportClient client;
	private final DataReportRequest request;

	DataReportTask(DataReportClient client, DataReportRequest request) {
		this.client = client;
		this.request = request;
	}

	@Override
	public void run() {
		try {
			DataReportClient.reportResult = this.client.reportService.a(this.request);
		} catch (Throwable t) {
			// Writing a non-null result is what ends the caller's polling early, instead of after
			// the full budget.
			DataReportResult result = new DataReportResult();
			result.success = false;
			DataReportClient.reportResult = result;
		}
	}
}
