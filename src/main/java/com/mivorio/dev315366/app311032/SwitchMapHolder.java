/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivorio.dev315366.app311032;

final class SwitchMapHolder  {
	
}
