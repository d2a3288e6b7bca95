package com.orange.authentication.manager;

import java.util.HashMap;

/**
 * Parameters of an authentication, by key. Its type selects the manager (OLAuthenticationManager.initialize).
 */
public class OLAuthenticationParameters extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param key parameter key
	 * @param defaultValue value when the key is absent
	 * @return the value of the key, or defaultValue
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defaultValue) {
		return containsKey(key) ? (T) get(key) : defaultValue;
	}
}
