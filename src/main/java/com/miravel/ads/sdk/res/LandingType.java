package com.miravel.ads.sdk.res;

/**
 * 点击广告后的落地方式
 */
public enum LandingType {
	/**
	 * Inner landing page; spellings are kept as the click code uses them.
	 */
	PAGE,
	SYS_BROWSER,
	/**
	 * Matched by valueOf against the ld_type JSON value, so renaming a constant changes the input
	 * that is accepted.
	 */
	DOWNLAND,
}
