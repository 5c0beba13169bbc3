/*
 * Three lookup tables turn the ordinal of a PlaylistStatus, PlayerState or RepeatMode constant
 * into a small case number for switch statements in Radio48616. Each table is sized to its enum's
 * constant count and filled once when the class loads. Constants not listed keep the default 0.
 * Every store catches NoSuchFieldError, so a constant absent at run time leaves its slot at 0
 * instead of failing class loading.
 */
package com.mivorio.dev315366.app311032;

// lookup tables for the enum switches of Radio48616
final class RadioEnumSwitchMap
{
	/**
	 * Only this table is created at its declaration; the other two are created in the static block
	 * just before they are filled.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode;
	static {
		try { $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) {}

		$SwitchMap$com$mivorio$dev315366$app311032$PlayerState = new int[PlayerState.values().length];
		try { $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) {}

		$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode = new int[RepeatMode.values().length];
		// Example: RepeatMode.OFF maps to 1 and ALL_TRACKS to 3, whatever their ordinals.
		try { $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
	}
}
