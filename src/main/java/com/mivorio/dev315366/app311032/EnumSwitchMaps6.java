/*
 * Holds lookup tables that turn the ordinal of each PlaylistStatus, PlayerState and RepeatMode
 * constant into a small case number, so a switch elsewhere can branch on an int. Each table is
 * sized to its enum's values() length and filled once in the static initializer, and constants not
 * listed keep the array default of 0.
 */
package com.mivorio.dev315366.app311032;

// Ordinal lookup tables for switches over these enums
final class EnumSwitchMaps6
{
	/**
	 * This table is sized here, before the static block runs, because field initializers and
	 * static blocks execute in textual order.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode;
	
	static
	{
		// Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
		// leaves only that slot at 0 while the rest still load.
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		$SwitchMap$com$mivorio$dev315366$app311032$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
