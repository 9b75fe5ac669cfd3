/*
 * Volley request that decodes a {resultCode, resultMsg, data} JSON body into an ObjectResult whose
 * data is converted to mClazz. Its package-level static helpers are shared with
 * StringJsonArrayRequest: buildGetUrl at construction for GET, nonNullParams when Volley asks for
 * form params, and parseEnvelope at the start of parsing. Exceptions while parsing become a
 * ParseError. A successful result is handed to mListener in deliverResponse.
 */
package com.selnotor.volley;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求 {resultCode, resultMsg, data} 形式的接口, data 转成 T. 参数: POST 放在表单里, GET 拼在地址后.
 */
public class StringJsonObjectRequest<T> extends Request<ObjectResult<T>> {

	public interface Listener<T> {
		void onResponse(ObjectResult<T> result);
	}

	private final Listener<T> mListener;
	private final Class<T> mClazz;
	private final Map<String, String> mParams;

	public StringJsonObjectRequest(String url, Response.ErrorListener errorListener,
			Listener<T> listener, Class<T> clazz, Map<String, String> params) {
		this(Method.POST, url, errorListener, listener, clazz, params);
	}

	public StringJsonObjectRequest(int method, String url, Response.ErrorListener errorListener,
			Listener<T> listener, Class<T> clazz, Map<String, String> params) {
		super(method, method == Method.GET ? buildGetUrl(url, params) : url, errorListener);
		mListener = listener;
		mClazz = clazz;
		mParams = params;
	}

	/**
	 * 把参数拼到地址后面, 值为 null 的参数不发
	 */
	static String buildGetUrl(String url, Map<String, String> params) {
		// Null or empty params return the URL unchanged, so no stray '?' is added.
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// An existing query string is extended with '&'. For example, "a/b?x=1" plus {y: "2"}
		// gives "a/b?x=1&y=2", while "a/b" gives "a/b?y=2".
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				// Every pair after the first written one needs '&'. Skipped null values never
				// switch the separator, so if all values are null the URL comes back unchanged.
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this is not expected. The checked
			// exception is wrapped because the caller is a constructor.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * 表单参数, 值为 null 的参数不发
	 */
	static Map<String, String> nonNullParams(Map<String, String> params) {
		// A new map is always returned, even for null input, so Volley receives an empty map
		// rather than null.
		Map<String, String> result = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * 解析返回的结果信封
	 */
	static JSONObject parseEnvelope(NetworkResponse response, Result result)
			throws UnsupportedEncodingException {
		// The charset comes from the Content-Type header and defaults to UTF-8 when none is named.
		String body = new String(response.data,
				HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		JSONObject json = JSON.parseObject(body);
		// getIntValue yields 0 when resultCode is missing, while resultMsg stays null when absent.
		// The parsed object is returned so each caller can read data in its own shape.
		result.setResultCode(json.getIntValue(Result.RESULT_CODE));
		result.setResultMsg(json.getString(Result.RESULT_MSG));
		return json;
	}

	@Override
	protected Map<String, String> getParams() {
		return nonNullParams(mParams);
	}

	@Override
	protected Response<ObjectResult<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			ObjectResult<T> result = new ObjectResult<T>();
			JSONObject json = parseEnvelope(response, result);
			// A missing data key leaves data null. A value that cannot convert to mClazz throws
			// into the catch below.
			result.setData(json.getObject(Result.DATA, mClazz));
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ObjectResult<T> response) {
		mListener.onResponse(response);
	}
}
