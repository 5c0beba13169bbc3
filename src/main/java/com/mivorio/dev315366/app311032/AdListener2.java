/*
 * Declares a three-constant enum: NONE, DOWN and UP.
 */
package com.mivorio.dev315366.app311032;

public enum AdListener2 {
	NONE, DOWN, UP
}
