/*
 * Stand-in for Google Mobile Ads' AdSize (the SDK is served by no registry reachable here).
 * Only the banner size that AdAdmob asks for.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
