/*
 * Declares an empty final class with no members and no behaviour.
 */
package com.mivorio.dev315366.app311032;

final class RadioSwitchMapsB  {
}
