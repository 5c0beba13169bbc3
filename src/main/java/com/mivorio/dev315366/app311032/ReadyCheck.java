/*
 * A single query for whether an implementer is ready; each implementer decides what ready means.
 */
package com.mivorio.dev315366.app311032;

public interface ReadyCheck {
	boolean isReady();
}
