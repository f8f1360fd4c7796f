/*
 * HTTP helpers that return response bodies as strings. getResult posts a raw UTF-8 body through
 * HttpURLConnection. doGet and doPost use the Apache client, encoding Bundle entries as a query
 * string or a form body. getFileFromServer copies a GET response into a caller's stream. doPost2
 * runs doPost synchronously and parses its result as JSON for a Callback. Errors are logged
 * through DLog and reported as null, an empty string or false depending on the method.
 */
package com.dratevex.support;

import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
	private static final int SUCCESS_STATUS = 200;
	/**
	 * Both timeouts are in milliseconds; 300000000 ms is roughly 83 hours.
	 */
	private static final int CONNECTION_TIME_OUT = 300000000;
	private static final int SOCKET_TIME_OUT = 300000000;

	public static String getResult(String UrlPath, String content) {
		HttpURLConnection connection = null;
		String line = null;
		String response_json = null;
		try {
			URL url = new URL(UrlPath);
			connection = (HttpURLConnection) url.openConnection();
			// Output and input are enabled before connect(), since these setup calls are rejected
			// once the connection is open.
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.connect();

			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			out.write(content.getBytes("utf-8"));
			out.flush();
			out.close();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "utf-8"));
			StringBuffer buffer = new StringBuffer();
			// Response lines are joined without separators.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
			response_json = buffer.toString();

		} catch (IOException e) {
			// Any I/O failure, including an error status surfacing from getInputStream, yields
			// null.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response_json;
	}

	/**
	 * 带参数的get请求
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数，可为空
	 * @return 请求结果，为空表示网络连接错误
	 */
	public static String doGet(String url, Bundle params) {
		if (params != null) {
			StringBuilder sbuilder = new StringBuilder();
			boolean isFirst = true;
			for (String key : params.keySet()) {
				if (isFirst) {
					isFirst = false;
				} else {
					sbuilder.append("&");
				}

				DLog.e(">>>GET url key=" + key + ",value="
						+ params.getString(key));
				// Keys and values are URL-encoded, and a null value becomes an empty one, so
				// {a:"1", b:null} gives "a=1&b="; the order follows the Bundle's key set.
				sbuilder.append(URLEncoder.encode(key)
						+ "="
						+ URLEncoder.encode(params.getString(key) == null ? ""
								: params.getString(key)));
			}
			// Only appended when params is non-null; an empty Bundle still adds a bare "?".
			url = url + "?" + sbuilder.toString();
		}
		HttpGet httpRequest = new HttpGet(url);
		String strResult = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIME_OUT);
		try {
			DLog.e("----start!!!!!!!!!!!!------------");
			DLog.e(">>>GET url " + url);
			HttpClient httpclien = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclien.execute(httpRequest);
			DLog.e("----end!!!!!!!!!!!!------------");
			// Only a 200 fills strResult; any other status leaves it null, the same as a thrown
			// exception.
			if (httpResponse.getStatusLine().getStatusCode() == SUCCESS_STATUS) {
				DLog.e("----OK!!!!!!!!!!!!------------");
				DLog.e("----response!!111------------"
						+ httpResponse.getEntity());
				strResult = EntityUtils.toString(httpResponse.getEntity());
				DLog.e("----response!!222------------"
						+ httpResponse.getEntity().toString());
				DLog.e("----response!!333------------"
						+ httpResponse.getAllHeaders());
				DLog.e("----response!!666------------" + strResult);
			} else {
				DLog.d("Http response error when do get operation!");
			}
		} catch (Exception e) {
			DLog.e(e.getMessage() + ".....???????????????");
			strResult = null;
		}
		return strResult;
	}

	public static String doPost(String url, Bundle params) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpRequest = new HttpPost(url);
		// Starts as "" rather than null, so a non-200 status returns an empty string and only an
		// exception returns null.
		String strResult = "";

		List<NameValuePair> paramslist = new ArrayList<NameValuePair>();
		if (params != null) {
			for (String key : params.keySet()) {
				NameValuePair nameValuePair = new BasicNameValuePair(key,
						params.getString(key));
				paramslist.add(nameValuePair);
				DLog.e(">>>POST url key=" + key + ",value="
						+ params.getString(key));
			}
		}

		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIME_OUT);
		try {
			DLog.e("----start!!!!!!!!!!!!------------");
			DLog.e(">>>POST url " + url);
			// Values are form-encoded as UTF-8; a null Bundle sends an empty form.
			httpRequest.setEntity(new UrlEncodedFormEntity(paramslist, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == SUCCESS_STATUS) {
				DLog.e("----OK!!!!!!!!!!!!------------");
				strResult = EntityUtils.toString(httpResponse.getEntity());
				DLog.e("----response!!666------------" + strResult);
			} else {
				DLog.d("Http response error when do post operation!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DLog.e(e.getMessage() + ".....???????????????");
			DLog.d(e.getMessage());
			strResult = null;
		}
		return strResult;
	}

	private static final int FILE_BUFFER_SIZE = 1024;
	private static final int FILE_END = -1;

	/**
	 * 文件下载
	 * 
	 * @param params
	 *            请求参数，可为空
	 * @param fos
	 *            文件流输出的地址
	 * @return 操作结果，成功与否
	 */
	public static boolean getFileFromServer(String url, Bundle params,
			OutputStream fos) {
		// Only an exception turns this false; a status other than 200 writes nothing and still
		// returns true.
		boolean isOpSuc = true;
		byte[] buffer = new byte[FILE_BUFFER_SIZE];
		try {
			if (params != null) {
				StringBuilder sbuilder = new StringBuilder();
				boolean isFirst = true;
				for (String key : params.keySet()) {
					if (isFirst) {
						isFirst = false;
					} else {
						sbuilder.append("&");
					}
					// The query string is built the same way as in doGet.
					sbuilder.append(URLEncoder.encode(key) + "="
							+ URLEncoder.encode(params.getString(key) == null ? ""
									: params.getString(key)));
				}
				url = url + "?" + sbuilder.toString();
			}
			URL imageUrl = new URL(url);
			HttpURLConnection connect = (HttpURLConnection) imageUrl
					.openConnection();
			connect.setDoInput(true);
			connect.setConnectTimeout(CONNECTION_TIME_OUT);
			connect.setReadTimeout(SOCKET_TIME_OUT);
			try {
				if (connect.getResponseCode() == SUCCESS_STATUS) {
					InputStream is = connect.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					int current = -1;
					while ((current = bis.read(buffer)) != FILE_END) {
						fos.write(buffer, 0, current);
					}
					bis.close();
					// The caller's stream is closed only after a complete 200 copy; on other paths
					// it stays open for the caller.
					fos.close();
				}
			} finally {
				// Releases the connection and its input stream on every path.
				connect.disconnect();
			}
		} catch (MalformedURLException e) {
			isOpSuc = false;
			DLog.d(e.getMessage());
		} catch (IOException e) {
			isOpSuc = false;
			DLog.d(e.getMessage());
		}
		return isOpSuc;
	}

	/**
	 * Both handlers do nothing by default; callers subclass and override the ones they need.
	 */
	public static class Callback {
		public void success(JSONObject json) {
		}

		public void error(String msg, String code) {
		}
	}

	public static void doPost2(String url, Bundle params, Callback cb) {
		try {
			String content = doPost(url, params);
			// doPost returns null only on an exception, so this branch covers connection failures.
			if (content == null) {
				cb.error("no_connect_null", "no_connect_null");
			} else {
				// A non-200 reply arrives as "", which JSONObject rejects, so it is reported as
				// json_parse_error.
				JSONObject json = new JSONObject(content);
				// A body with an error_code key is a service-side error; if it lacks error_msg,
				// getString throws and the catch reports json_parse_error instead.
				if (json.has("error_code")) {
					cb.error(json.getString("error_msg"),
							json.getString("error_code"));
				} else {
					cb.success(json);
				}
			}
	
		} catch (JSONException e) {
			e.printStackTrace();
			cb.error("json_parse_error", "json_parse_error");
		}
	}
}
