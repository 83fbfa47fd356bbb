/*
 * Static helpers that send one HTTP request with Apache Commons HttpClient 3.x and return the
 * response body, throwing an Exception when the status is not 200 or the body is missing. Each
 * overload without timeout arguments delegates to its full form with the 20000 ms connect and
 * 60000 ms socket defaults. The four full forms each build a new HttpClient, so no connection,
 * timeout or header settings carry over between calls. Headers arrive in two maps:
 * requestHeaderParams are added to the method itself, while headerParams become the client's
 * default headers.
 */
package com.cyvolio.channel.common.utils.http;

import com.cyvolio.xlcommons.util.map.KeyValueUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtil {

	/**
	 * Only the two form-post methods log, and only when the status is not 200.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(HttpClientUtil.class);
	
	/*	
	 * 连接超时时间 单位毫秒
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 20000;
	
	/**
	 * Socket响应超时时间
	 */
	private static final int DEFAULT_SO_TIMEOUT = 60000;

	/**
	 * 执行post提交的方法
	 */
	public static String doPost(String url, Map<String, String> postParams, 
			Map<String, String> headerParams, Map<String, String> requestHeaderParams, 
			int connectionTimeout, int soTimeout) throws Exception {
		// A new client per call means the timeouts set on its connection manager affect this
		// request only.
		HttpClient httpClient = new HttpClient();
		// 链接超时
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(connectionTimeout);
		// 有效传输时间
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(soTimeout);
		PostMethod postMethod = new PostMethod(url);
		// addRequestHeader appends rather than replaces, so each map entry becomes its own header
		// on this POST.
		if (null != requestHeaderParams && !requestHeaderParams.isEmpty()) {
			for (Iterator<String> it = requestHeaderParams.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String value = requestHeaderParams.get(key);
				postMethod.addRequestHeader(key, value);
			}
		}
		// The headerParams entries are collected into a list and stored under the host
		// configuration's "http.default-headers" parameter, which the client sends with requests
		// it executes.
		if (null != headerParams && !headerParams.isEmpty()) {
			List<Header> headers = new ArrayList<Header>();
			for (Iterator<String> it = headerParams.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String value = headerParams.get(key);
				headers.add(new Header(key, value));
			}
			httpClient.getHostConfiguration().getParams()
					.setParameter("http.default-headers", headers);
		}
		// 填入各个表单域的值
		if (null != postParams && !postParams.isEmpty()) {
			// The array is sized to the map, so every slot is filled; entries follow the map's key
			// order, e.g. {a=1, b=2} in a LinkedHashMap gives the pairs a=1, b=2 in that order.
			NameValuePair nameValuePair[] = new NameValuePair[postParams.size()];
			int i = 0;
			for (Iterator<String> it = postParams.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String value = postParams.get(key);
				nameValuePair[i++] = new NameValuePair(key, value);
			}
			// Passing name/value pairs makes the body an URL-encoded form.
			postMethod.setRequestBody(nameValuePair);
		}
		// executeMethod blocks until the response arrives or a timeout is reached; I/O errors
		// propagate to the caller.
		int httpStatus = httpClient.executeMethod(postMethod);
		// Any status other than exactly 200, including other 2xx codes such as 201 or 204, is
		// treated as failure.
		if (HttpStatus.SC_OK != httpStatus) {
			LOG.error("executeMethod fail!,statusCode:{}", httpStatus);
			throw new Exception("executeMethod fail...httpStatus:"+httpStatus);
		}
		// Decoding uses the platform default charset, unlike doGet, which decodes as UTF-8.
		String responseBody = new String(postMethod.getResponseBody());
		// An empty decoded body is an error, so callers never receive an empty string.
		if (null == responseBody || "".equals(responseBody)) {
			throw new Exception("responseBody is empty!");
		}
		return responseBody;
	}

	/**
	 * 执行post提交的方法
	 */
	public static String doPost(String url, Map<String, String> postParams, 
			Map<String, String> headerParams, Map<String, String> requestHeaderParams) throws Exception {
		// Uses the defaults of 20000 ms to connect and 60000 ms for socket reads.
		return doPost(url, postParams, headerParams, requestHeaderParams, DEFAULT_CONNECT_TIMEOUT, DEFAULT_SO_TIMEOUT);
	}  
	
	  
	/**
	 * 执行get提交的方法
	 */
	public static String doGet(String url, Map<String, Object> getParams, 
			Map<String, String> headerParams) throws Exception{
		// Same defaults as the POST overloads.
		return doGet(url,getParams,headerParams,DEFAULT_CONNECT_TIMEOUT,DEFAULT_SO_TIMEOUT);
	}
	
	/**
	 * 执行get提交的方法
	 */
	public static String doGet(String url, Map<String, Object> getParams, 
			Map<String, String> headerParams, 
			int connectionTimeout, int soTimeout) throws Exception {
		HttpClient httpClient = new HttpClient();
		// 链接超时
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(connectionTimeout);
		// 有效传输时间
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(soTimeout);
		
		// The query string is built from getParams by KeyValueUtil and then appended to the URL.
		String reqParam = KeyValueUtil.getKeyValueStrTrim(getParams);
		
		if(url.contains("?")){
			url += "&"+reqParam;
		}else{
			url += "?"+reqParam;
		}
		GetMethod getMethod = new GetMethod(url);
		// setRequestHeader replaces any existing Content-Type on this GET.
		getMethod.setRequestHeader("Content-Type", "text/html;charset=UTF-8");
		
		if (null != headerParams && !headerParams.isEmpty()) {
			List<Header> headers = new ArrayList<Header>();
			for (Iterator<String> it = headerParams.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String value = headerParams.get(key);
				headers.add(new Header(key, value));
			}
			httpClient.getHostConfiguration().getParams()
					.setParameter("http.default-headers", headers);
		}
		int httpStatus = httpClient.executeMethod(getMethod);
		if (HttpStatus.SC_OK != httpStatus) {
			throw new Exception("executeMethod fail...httpStatus:"+httpStatus);
		}
		// The response bytes are decoded as UTF-8 regardless of the charset the server declares.
		String responseBody = new String(getMethod.getResponseBody(),"UTF-8");
		if (null == responseBody || "".equals(responseBody)) {
			throw new Exception("responseBody is empty!");
		}
		return responseBody;
	}
	
	public static String doPostXML(String url, String postData,Map<String, String> headerParams) throws Exception {
		// Delegates with the same defaults; postData is sent as the raw body.
		return doPostXML(url, postData, headerParams, DEFAULT_CONNECT_TIMEOUT, DEFAULT_SO_TIMEOUT);
	}
	
	/**
	 * 执行post提交的方法
	 */
	public static String doPostXML(String url, String postData,Map<String, String> headerParams, 
			int connectionTimeout, int soTimeout) throws Exception {
		HttpClient httpClient = new HttpClient();
		// 链接超时
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(connectionTimeout);
		// 有效传输时间
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(soTimeout);
		PostMethod postMethod = new PostMethod(url);
		// Sets a text/html Content-Type on the POST before the XML entity is attached.
		postMethod.setRequestHeader("Content-Type", "text/html;charset=UTF-8");
		if (null != headerParams && !headerParams.isEmpty()) {
			List<Header> headers = new ArrayList<Header>();
			for (Iterator<String> it = headerParams.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String value = headerParams.get(key);
				headers.add(new Header(key, value));
			}
			httpClient.getHostConfiguration().getParams()
					.setParameter("http.default-headers", headers);
		}
		// A null or empty postData sends the POST with no body at all.
		if(null != postData && !"".equals(postData)){
			// The string is encoded as UTF-8, with content type text/xml on the entity.
			StringRequestEntity requestEntity = new StringRequestEntity(postData,
					"text/xml", "UTF-8");
			postMethod.setRequestEntity(requestEntity);
		}
		int httpStatus = httpClient.executeMethod(postMethod);
		if (HttpStatus.SC_OK != httpStatus) {
			throw new Exception("executeMethod fail...httpStatus:"+httpStatus);
		}
		// Like the form post, this uses the platform default charset.
		String responseBody = new String(postMethod.getResponseBody());
		if (null == responseBody || "".equals(responseBody)) {
			throw new Exception("responseBody is empty!");
		}
		return responseBody;
	}
	
	
	public static byte[] doPostWithByteResp(String url, Map<String, String> postParams, 
			Map<String, String> headerParams, Map<String, String> requestHeaderParams) throws Exception {
		// Form-post overload with the default timeouts that returns bytes instead of text.
		return doPostWithByteResp(url, postParams, headerParams, requestHeaderParams, 
				DEFAULT_CONNECT_TIMEOUT, DEFAULT_SO_TIMEOUT);
	}
	/**
	 * 执行post提交的方法
	 */
	public static byte[] doPostWithByteResp(String url, Map<String, String> postParams, 
			Map<String, String> headerParams, Map<String, String> requestHeaderParams, 
			int connectionTimeout, int soTimeout) throws Exception {
		HttpClient httpClient = new HttpClient();
		// 链接超时
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(connectionTimeout);
		// 有效传输时间
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(soTimeout);
		// The request is built exactly as in the string-returning doPost. Only the handling of the
		// response differs.
		PostMethod postMethod = new PostMethod(url);
		if (null != requestHeaderParams && !requestHeaderParams.isEmpty()) {
			for (Iterator<String> it = requestHeaderParams.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String value = requestHeaderParams.get(key);
				postMethod.addRequestHeader(key, value);
			}
		}
		if (null != headerParams && !headerParams.isEmpty()) {
			List<Header> headers = new ArrayList<Header>();
			for (Iterator<String> it = headerParams.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String value = headerParams.get(key);
				headers.add(new Header(key, value));
			}
			httpClient.getHostConfiguration().getParams()
					.setParameter("http.default-headers", headers);
		}
		// 填入各个表单域的值
		if (null != postParams && !postParams.isEmpty()) {
			NameValuePair nameValuePair[] = new NameValuePair[postParams.size()];
			int i = 0;
			for (Iterator<String> it = postParams.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String value = postParams.get(key);
				nameValuePair[i++] = new NameValuePair(key, value);
			}
			postMethod.setRequestBody(nameValuePair);
		}
		int httpStatus = httpClient.executeMethod(postMethod);
		if (HttpStatus.SC_OK != httpStatus) {
			LOG.error("executeMethod fail!,statusCode:{}", httpStatus);
			throw new Exception("executeMethod fail...httpStatus:"+httpStatus);
		}
		// The bytes are returned undecoded, so the caller chooses the charset or treats them as
		// binary.
		byte[] responseBody = postMethod.getResponseBody();
		// Only null counts as empty here, so a zero-length array is returned rather than rejected.
		if (null == responseBody) {
			throw new Exception("responseBody is empty!");
		}
		return responseBody;
	}
}
