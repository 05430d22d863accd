/*
 * Sends device-data reports and success checks to a remote gateway through two RPC service
 * proxies, both built once from one config. report hands the request to a DataReportTask thread,
 * then polls the static reportResult slot that thread fills. isSuccess calls the check service and
 * reads the "success" flag of its JSON reply. Both services belong to the single instance from
 * getInstance, so getInstance must be called first.
 */
package com.alipay.d.a.a.e;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.b;
import com.alipay.android.phone.mrpc.core.l;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the Context and gateway URL only take effect on the first call to
 * getInstance.
 */
public class DataReportClient implements
		IDataReportClient {
	private static DataReportClient instance = null;

	private aa rpcFactory = null;
	private com.alipay.tscenter.biz.rpc.a.a checkService = null;
	/**
	 * Package-private because DataReportTask calls it directly. report and isSuccess skip their
	 * work when the service they need is null.
	 */
	com.alipay.tscenter.biz.rpc.report.general.a reportService = null;

	private DataReportClient(Context context, String gatewayUrl) {
		// One config carries gatewayUrl and is used for both services, so checks and reports go to
		// the same gateway.
		b config = new b();
		config.a(gatewayUrl);
		this.rpcFactory = new l(context);
		this.checkService = this.rpcFactory
				.a(com.alipay.tscenter.biz.rpc.a.a.class, config);
		this.reportService = this.rpcFactory
				.a(com.alipay.tscenter.biz.rpc.report.general.a.class,
						config);
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance. Later calls ignore both
	 * arguments and return the existing one.
	 */
	public static synchronized DataReportClient getInstance(
			Context context, String gatewayUrl) {
		if (instance == null) {
			instance = new DataReportClient(context, gatewayUrl);
		}
		return instance;
	}

	/**
	 * Static slot the worker thread fills. It is shared by every caller and cleared before each
	 * request, so callers take turns on the instance's lock.
	 */
	static volatile DataReportResult reportResult;

	/**
	 * Blocks the caller up to about 300 seconds, after any other caller's turn. Returns null for a
	 * null request, and null if the worker never sets reportResult in time.
	 */
	@Override
	public synchronized DataReportResult report(DataReportRequest request)
			throws InterruptedException {
		Thread thread = null;
		if (request != null) {
			if (this.reportService != null) {
				// Cleared before the worker starts; otherwise a result left by an earlier call
				// would end the wait at once and be returned as this call's answer.
				reportResult = null;
				thread = new Thread(new DataReportTask(this, request));
				thread.start();
				// poll every 50 ms until the worker sets the result or the budget runs out
				int i = 300000;
				// Starts at 300000 ms and counts down 50 ms per pass while i >= 0, so at most 6001
				// sleeps.
				while ((reportResult == null) && (i >= 0)) {
					Thread.sleep(50L);
					i -= 50;
				}
			}
		}
		return request != null ? reportResult : null;
	}

	@Override
	public boolean isSuccess(String data) throws JSONException {
		// Starts false, so blank data, a null service, a failed call or a blank response all give
		// false.
		boolean success = false;
		if (!com.alipay.d.a.a.a.StringUtils.isBlank(data)) {
			if (this.checkService != null) {
				String response = null;
				// Any Throwable from the call leaves response null, so the method reports false
				// instead of failing.
				try {
					com.alipay.d.a.a.a.StringUtils.f(data);
					response = this.checkService.a();
				} catch (Throwable t) {
				}
				if (!com.alipay.d.a.a.a.StringUtils.isBlank(response)) {
					// A malformed response throws JSONException to the caller. A non-Boolean
					// "success" value throws ClassCastException.
					JSONObject json = new JSONObject(
							response);
					success = ((Boolean) json.get("success"))
							.booleanValue();
				}
			}
		}
		return success;
	}
}
