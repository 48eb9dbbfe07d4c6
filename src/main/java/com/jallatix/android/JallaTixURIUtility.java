package com.jallatix.android;

import java.net.URLDecoder;
import java.util.HashMap;

public abstract class JallaTixURIUtility {

	/**
	 * "a=1&b=x%20y" gives {a=1, b=x y}; only values are decoded. A pair without '=' before '&' is
	 * stored under a null key, and a trailing pair with an empty value is dropped.
	 */
	public static HashMap<String, String> parserURIQuery(String query) {
		HashMap<String, String> result = new HashMap<String, String>();

		StringBuilder builder = new StringBuilder();
		String key = null;
		for (int i = 0; i < query.length(); i++) {
			char ch = query.charAt(i);
			switch (ch) {
			case '=':
				key = builder.toString();
				builder.delete(0, builder.length());
				break;

			case '&':
				result.put(key, URLDecoder.decode(builder.toString()));
				builder.delete(0, builder.length());
				key = null;

				break;

			default:
				builder.append(ch);
				break;
			}
		}
		if (builder.length() != 0 && key != null) {
			result.put(key, URLDecoder.decode(builder.toString()));
		}

		return result;
	}

}
