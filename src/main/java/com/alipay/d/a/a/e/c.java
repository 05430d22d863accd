package com.alipay.d.a.a.e;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Started by b_2.a(DataReportRequest): asks the report service for the request's result and puts it
 * in b_2.e. On any failure it puts there a result with success false, so the caller stops waiting.
 */
class c implements Runnable {
	private final b_2 a;
	private final DataReportRequest b;

	c(b_2 client, DataReportRequest request) {
		this.a = client;
		this.b = request;
	}

	@Override
	public void run() {
		try {
			b_2.e = this.a.c.a(this.b);
		} catch (Throwable t) {
			DataReportResult result = new DataReportResult();
			result.success = false;
			b_2.e = result;
		}
	}
}
