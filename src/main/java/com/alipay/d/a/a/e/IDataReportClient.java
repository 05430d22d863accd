/*
 * DataReportClient implements this contract. report may block and can be interrupted while it
 * waits, and isSuccess can throw on a malformed JSON reply.
 */
package com.alipay.d.a.a.e;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

/**
 * The device-data report client: report a request and get its result, or check a data string's
 * success flag.
 */
public interface IDataReportClient {
	DataReportResult report(DataReportRequest request) throws InterruptedException;

	boolean isSuccess(String data) throws JSONException;
}
