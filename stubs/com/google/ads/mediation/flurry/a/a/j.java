/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * an ad space, known by its name; h() is what an ad project session is opened for (its name).
 */
package com.google.ads.mediation.flurry.a.a;

public final class j {
	private final String name;

	public j(String name) {
		this.name = name;
	}

	public String a() {
		return name;
	}

	public String h() {
		return name;
	}
}
