/*
 * Stand-in for the Facebook SDK's GraphUser (not served, not rebuilt): the signed-in user's
 * properties ("id", and "email" when known) as the stand-in me request gives them.
 */
package com.facebook.model;

import java.util.Map;

public class GraphUser {
	private final Map<String, Object> mProperties;

	public GraphUser(Map<String, Object> properties) {
		mProperties = properties;
	}

	public Map<String, Object> asMap() {
		return mProperties;
	}

	public Object getProperty(String propertyName) {
		return mProperties.get(propertyName);
	}

	public String getId() {
		return (String) mProperties.get("id");
	}
}
