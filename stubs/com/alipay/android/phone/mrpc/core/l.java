/*
 * Stand-in for the RPC client (the client is not part of this project). Each service it gives is a
 * proxy that POSTs every call to the gateway as JSON, {"operationType": "<interface>.<method>",
 * "requestData": [<arguments>]}, and reads the JSON answer back: the body as it is for a String, the
 * public fields of the result object otherwise.
 */
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

public class l implements aa {
    /** The real client reads its settings from the context; this one needs none. */
    public l(Context context) {
    }

    @Override
    public <T> T a(final Class<T> clazz, final b config) {
        return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                JSONArray requestData = new JSONArray();
                for (int i = 0; args != null && i < args.length; i++) {
                    requestData.put(toJson(args[i]));
                }
                JSONObject body = new JSONObject();
                body.put("operationType", clazz.getName() + "." + method.getName());
                body.put("requestData", requestData);
                String answer = post(config.a(), body.toString());
                if (method.getReturnType() == String.class) {
                    return answer;
                }
                JSONObject json = new JSONObject(answer);
                Object result = method.getReturnType().newInstance();
                for (Field field : method.getReturnType().getFields()) {
                    if (json.has(field.getName())) {
                        field.set(result, json.get(field.getName()));
                    }
                }
                return result;
            }
        }));
    }

    private static Object toJson(Object value) throws Exception {
        if (value == null) {
            return JSONObject.NULL;
        }
        JSONObject json = new JSONObject();
        for (Field field : value.getClass().getFields()) {
            json.put(field.getName(), field.get(value));
        }
        return json;
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
