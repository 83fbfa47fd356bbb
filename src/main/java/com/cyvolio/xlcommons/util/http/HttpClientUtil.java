/*
 * Static helpers for blocking HTTP GET and POST calls with Commons HttpClient 3.x, each building a
 * new HttpClient per call with connect and socket timeouts in milliseconds. Overloads without
 * timeouts delegate with a 20 s connect and a 60 s socket default. Every call throws on any status
 * other than 200, and the String variants also throw on an empty body. Headers come from two maps:
 * requestHeaderParams are added to the method itself, while headerParams are stored as host-level
 * default headers under the http.default-headers parameter.
 */
package com.cyvolio.xlcommons.util.http;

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

	private static final Logger LOG = LoggerFactory.getLogger(HttpClientUtil.class);
	
	/**
	 * Both defaults are in milliseconds, as the connection manager's timeout setters expect.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 20000;        //20 * 1000
	private static final int DEFAULT_SO_TIMEOUT = 60000;            //60 * 1000
	
	/**
	 * 请求并返回字符串结果
	 * @param url
	 * @param postParams
	 * @param headerParams
	 * @param requestHeaderParams
	 * @return
	 * @throws Exception
	 */
	public static String doPost(String url, Map<String, String> postParams,
			Map<String, String> headerParams, Map<String, String> requestHeaderParams, int connectionTimeout, int soTimeout) throws Exception {

		// A fresh client per call means no connections or settings are shared between calls.
		HttpClient httpClient = new HttpClient();
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
		PostMethod postMethod = new PostMethod(url);
		// These headers go straight onto this request; addRequestHeader appends a header rather
		// than replacing one of the same name.
		if (null != requestHeaderParams && !requestHeaderParams.isEmpty()) {
			Iterator<String> it = requestHeaderParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = requestHeaderParams.get(key);
				postMethod.addRequestHeader(key, value);
			}
		}
		if (null != headerParams && !headerParams.isEmpty()) {
			List<Header> headers = new ArrayList<Header>();
			Iterator<String> it = headerParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = headerParams.get(key);
				headers.add(new Header(key, value));
			}
			// Stored on the host configuration rather than the method, so HttpClient applies them
			// as default headers for requests run through this client.
			httpClient.getHostConfiguration().getParams()
					.setParameter("http.default-headers", headers);
		}
		// The form body array is sized to the map and filled in key iteration order; a null or
		// empty map sends a POST with no parameters.
		if (null != postParams && !postParams.isEmpty()) {
			NameValuePair[] paramArray = new NameValuePair[postParams.size()];
			int index = 0;
			Iterator<String> it = postParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = postParams.get(key);
				paramArray[index] = new NameValuePair(key, value);
				index++;
			}
			postMethod.setRequestBody(paramArray);
		}
		int statusCode = httpClient.executeMethod(postMethod);
		// Only 200 counts as success, so even other 2xx codes such as 201 or 204 throw here.
		if (HttpStatus.SC_OK != statusCode) {
			LOG.error("executeMethod fail!,statusCode:{}", statusCode);
			throw new Exception("executeMethod fail...httpStatus:" + statusCode);
		}
		// Decoded with the platform default charset, while doGet decodes its body as UTF-8.
		String responseBody = new String(postMethod.getResponseBody());
		if(null == responseBody || "".equals(responseBody)) {
			throw new Exception("responseBody is empty!");
		}
		return responseBody;
	}
	
	/**
	 * Same as the full doPost with a 20000 ms connect and a 60000 ms socket timeout.
	 */
	public static String doPost(String url, Map<String, String> postParams,
			Map<String, String> headerParams, Map<String, String> requestHeaderParams) throws Exception {
		return doPost(url, postParams, headerParams, requestHeaderParams, DEFAULT_CONNECT_TIMEOUT, DEFAULT_SO_TIMEOUT);
	}

        
        
       /**
        * Delegates to the full doGet with the default timeouts.
        */
       public static String doGet(String url, Map<String, Object> getParams,
			Map<String, String> headerParams) throws Exception {
            
	   return doGet(url,getParams,headerParams,DEFAULT_CONNECT_TIMEOUT,DEFAULT_SO_TIMEOUT);
            
       } 
       
        
            
	public static String doGet(String url, Map<String, Object> getParams,
			Map<String, String> headerParams, int connectionTimeout, int soTimeout) throws Exception {

		HttpClient httpClient = new HttpClient();
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
		// The query string is whatever KeyValueUtil.getKeyValueStrTrim builds from getParams; it
		// is appended without further encoding here.
		String reqParam = KeyValueUtil.getKeyValueStrTrim(getParams);
		if(url.contains("?")){
			url += "&" + reqParam;
		}else{
			url += "?" + reqParam;
		}
		GetMethod getMethod = new GetMethod(url);
		getMethod.setRequestHeader("Content-Type", "text/html;charset=UTF-8");
		
		if (null != headerParams && !headerParams.isEmpty()) {
			List<Header> headers = new ArrayList<Header>();
			Iterator<String> it = headerParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = headerParams.get(key);
				headers.add(new Header(key, value));
			}
			httpClient.getHostConfiguration().getParams().setParameter("http.default-headers", headers);
		}
			
		int statusCode = httpClient.executeMethod(getMethod);
		if (HttpStatus.SC_OK != statusCode) {
			throw new Exception("executeMethod fail...httpStatus:" + statusCode);
		}
		// Unlike the POST variants, the body is decoded as UTF-8.
		String responseBody = new String(getMethod.getResponseBody(), "UTF-8");
		if(null == responseBody || "".equals(responseBody)) {
			throw new Exception("responseBody is empty!");
		}
		return responseBody;
	}

    /**
     * Delegates to the full doPostXML with the default timeouts.
     */
    public static String doPostXML(String url, String postData,
			Map<String, String> headerParams) throws Exception {
        return doPostXML(url, postData, headerParams, DEFAULT_CONNECT_TIMEOUT, DEFAULT_SO_TIMEOUT);
    }
	
	/**
     * 请求XML并返回字符串结果
     *
     * @param url
     * @param postData
     * @param headerParams
     * @return
     * @throws Exception
     */
    public static String doPostXML(String url, String postData,
            Map<String, String> headerParams, int connectionTimeout, int soTimeout) throws Exception {

        HttpClient httpClient = new HttpClient();
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
        PostMethod postMethod = new PostMethod(url);
        // This Content-Type header is set on the method before the XML entity below is attached.
        postMethod.setRequestHeader("Content-Type", "text/html;charset=UTF-8");
        if (null != headerParams && !headerParams.isEmpty()) {
            List<Header> headers = new ArrayList<Header>();
            Iterator<String> it = headerParams.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = headerParams.get(key);
                headers.add(new Header(key, value));
            }
            httpClient.getHostConfiguration().getParams()
                    .setParameter("http.default-headers", headers);
        }
        // A null or empty postData sends the POST with no entity at all.
        if (null != postData && !"".equals(postData)) {
            // The XML string is encoded to UTF-8 bytes for the request body.
            postMethod.setRequestEntity(new StringRequestEntity(postData, "text/xml", "UTF-8"));
        }
        int statusCode = httpClient.executeMethod(postMethod);
        if (HttpStatus.SC_OK != statusCode) {
            throw new Exception("executeMethod fail...httpStatus:" + statusCode);
        }
        // As in doPost, the body is decoded with the platform default charset.
        String responseBody = new String(postMethod.getResponseBody());
        if(null == responseBody || "".equals(responseBody)) {
            throw new Exception("responseBody is empty!");
        }
        return responseBody;
    }
	
	/**
	 * 请求并返回byte数组结果
	 * @param url
	 * @param postParams
	 * @param headerParams
	 * @param requestHeaderParams
	 * @return
	 * @throws Exception
	 */
	public static byte[] doPostWithByteResp(String url, Map<String, String> postParams,
			Map<String, String> headerParams, Map<String, String> requestHeaderParams) throws Exception {
		// Delegates to the full doPostWithByteResp with the default timeouts.
		return doPostWithByteResp(url, postParams, headerParams, requestHeaderParams, DEFAULT_CONNECT_TIMEOUT, DEFAULT_SO_TIMEOUT);
	}
	
	/**
	 * Builds the request exactly as doPost does, but returns the raw response bytes without
	 * decoding them.
	 */
	public static byte[] doPostWithByteResp(String url, Map<String, String> postParams,
			Map<String, String> headerParams, Map<String, String> requestHeaderParams, int connectionTimeout, int soTimeout) throws Exception {

		HttpClient httpClient = new HttpClient();
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
		PostMethod postMethod = new PostMethod(url);
		if (null != requestHeaderParams && !requestHeaderParams.isEmpty()) {
			Iterator<String> it = requestHeaderParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = requestHeaderParams.get(key);
				postMethod.addRequestHeader(key, value);
			}
		}
		if (null != headerParams && !headerParams.isEmpty()) {
			List<Header> headers = new ArrayList<Header>();
			Iterator<String> it = headerParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = headerParams.get(key);
				headers.add(new Header(key, value));
			}
			httpClient.getHostConfiguration().getParams()
					.setParameter("http.default-headers", headers);
		}
		if (null != postParams && !postParams.isEmpty()) {
			NameValuePair[] paramArray = new NameValuePair[postParams.size()];
			int index = 0;
			Iterator<String> it = postParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = postParams.get(key);
				paramArray[index] = new NameValuePair(key, value);
				index++;
			}
			postMethod.setRequestBody(paramArray);
		}
		int statusCode = httpClient.executeMethod(postMethod);
		if (HttpStatus.SC_OK != statusCode) {
			LOG.error("executeMethod fail!,statusCode:{}", statusCode);
			throw new Exception("executeMethod fail...httpStatus:" + statusCode);
		}
		byte[] responseBody = postMethod.getResponseBody();
		// Only a null body fails here, so a zero-length array is returned to the caller rather
		// than rejected as the String variants do.
		if(null == responseBody) {
			throw new Exception("responseBody is empty!");
		}
		return responseBody;
	}
}
