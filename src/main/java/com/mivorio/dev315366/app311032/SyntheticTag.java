/*
 * Stateless marker type; its shared instance lives in SyntheticTagHolder.
 */
package com.mivorio.dev315366.app311032;

public final class SyntheticTag {
	
	// hide constructor
	private SyntheticTag() {
	}

	SyntheticTag(byte unused) {
		this();
	}
}
