/*
 * Joins a map into a key=value string separated by "&", leaving out entries whose key or value is
 * null or empty.
 */
package com.cyvolio.xlcommons.util.map;

import java.util.Iterator;
import java.util.Map;

/**
 * Map转key=value字符串工具类
 */
public class KeyValueUtil {

	/**
	 * 拼接为key1=value1&key2=value2,跳过key或value为空的项
	 * @param map
	 * @return
	 */
	public static String getKeyValueStrTrim(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		if (null == map) {
			return sb.toString();
		}
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// A value counts as empty when its toString() is empty, so {a=1, b=""} gives "a=1".
			if (null == key || "".equals(key) || null == value || "".equals(value.toString())) {
				continue;
			}
			// The separator goes only before the second and later kept entries, so skipped entries
			// never leave a leading or doubled "&".
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(value);
		}
		return sb.toString();
	}
}
