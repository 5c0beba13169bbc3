/*
 * Holds an immutable id and ad unit id that subclasses use in createHelper.
 */
package com.mivorio.dev315366.app311032;

abstract class InterstitialProvider  {
	final int id;
	final String adUnitId;

	public InterstitialProvider(int id, String adUnitId) {
		this.id = id;
		this.adUnitId = adUnitId;
	}

	abstract InterstitialHelperBase createHelper();

}
