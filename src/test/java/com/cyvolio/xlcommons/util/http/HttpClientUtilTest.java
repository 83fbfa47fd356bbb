/*
 * Runs the shared HttpClientUtilCases tests against this package's HttpClientUtil, passing each
 * call's arguments straight through.
 */
package com.cyvolio.xlcommons.util.http;

import java.util.Map;

/**
 * These overrides implement the abstract methods of HttpClientUtilCases. A change to a
 * HttpClientUtil signature therefore has to be made here and in those methods as well.
 */
public class HttpClientUtilTest extends HttpClientUtilCases {

	protected String doPost(String url, Map<String, String> postParams, Map<String, String> headerParams,
			Map<String, String> requestHeaderParams) throws Exception {
		return HttpClientUtil.doPost(url, postParams, headerParams, requestHeaderParams);
	}

	protected String doGet(String url, Map<String, Object> getParams, Map<String, String> headerParams)
			throws Exception {
		return HttpClientUtil.doGet(url, getParams, headerParams);
	}

	protected String doPostXML(String url, String postData, Map<String, String> headerParams) throws Exception {
		return HttpClientUtil.doPostXML(url, postData, headerParams);
	}

	protected byte[] doPostWithByteResp(String url, Map<String, String> postParams,
			Map<String, String> headerParams, Map<String, String> requestHeaderParams) throws Exception {
		return HttpClientUtil.doPostWithByteResp(url, postParams, headerParams, requestHeaderParams);
	}
}
