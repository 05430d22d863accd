package com.alipay.d.a.a.e;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.b;
import com.alipay.android.phone.mrpc.core.l;
import com.alipay.tscenter.biz.rpc.a.a;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the Context and configuration value only take effect on the first call
 * to a(Context, String).
 */
public class b_2 implements
		a_2 {
	private static b_2 d = null;

	private aa a = null;
	private com.alipay.tscenter.biz.rpc.a.a b = null;
	com.alipay.tscenter.biz.rpc.report.general.a c = null;

	private b_2(Context context, String value) {
		b config = new b();
		config.a(value);
		this.a = new l(context);
		this.b = ((com.alipay.tscenter.biz.rpc.a.a) this.a
				.a(com.alipay.tscenter.biz.rpc.a.a.class, config));
		this.c = ((com.alipay.tscenter.biz.rpc.report.general.a) this.a
				.a(com.alipay.tscenter.biz.rpc.report.general.a.class,
						config));
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance. Later calls ignore both
	 * arguments and return the existing one.
	 */
	public static synchronized b_2 a(
			Context context, String value) {
		if (d == null) {
			d = new b_2(context, value);
		}
		return d;
	}

	/**
	 * Static slot the worker thread fills. It is shared by every caller and cleared before each
	 * request, so callers take turns on the instance's lock.
	 */
	static volatile DataReportResult e;

	/**
	 * Blocks the caller up to about 300 seconds, after any other caller's turn. Returns null for a
	 * null request, and null if the worker never sets e in time.
	 */
	@Override
	public synchronized DataReportResult a(DataReportRequest request)
			throws InterruptedException {
		Thread thread = null;
		if (request != null) {
			if (this.c != null) {
				e = null;
				thread = new Thread(new c(this, request));
				thread.start();
				// poll every 50 ms until the worker sets the result or the budget runs out
				int i = 300000;
				// Starts at 300000 ms and counts down 50 ms per pass while i >= 0, so at most 6001
				// sleeps.
				while ((e == null) && (i >= 0)) {
					Thread.sleep(50L);
					i -= 50;
				}
			}
		}
		return request != null ? e : null;
	}

	@Override
	public boolean a(String data) throws JSONException {
		boolean success = false;
		if (!com.alipay.d.a.a.a.a_2.a(data)) {
			if (this.b != null) {
				String response = null;
				// Any Throwable from the call leaves response null, so the method reports false
				// instead of failing.
				try {
					a service = this.b;
					com.alipay.d.a.a.a.a_2.f(data);
					response = service.a();
				} catch (Throwable t) {
				}
				if (!com.alipay.d.a.a.a.a_2.a(response)) {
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
