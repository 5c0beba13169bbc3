/*
 * Empty final class with no fields or methods; it holds no state and has no behaviour.
 */
package com.mivorio.dev315366.app311032;

final class SwitchMapHolderB
{
}
