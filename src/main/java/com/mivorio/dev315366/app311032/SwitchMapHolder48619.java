/*
 * Each table is indexed by an enum constant's ordinal. Listed constants get their case number, and
 * any other slot stays 0. Every assignment catches NoSuchFieldError, so if a named constant is
 * missing from the enum at run time, only that entry stays 0 and the class still initializes. For
 * example, PlayerState.Paused maps to 4 whatever its ordinal.
 */
package com.mivorio.dev315366.app311032;

/**
 * Maps enum ordinals to dense case numbers for switch statements over PlaylistStatus, PlayerState
 * and RepeatMode.
 */
final class SwitchMapHolder48619 {
	/**
	 * The table is sized from values(), so every ordinal has a slot. The other two tables are
	 * created inside the static block, each just before its entries are filled.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode;

	static {
		try {
			$SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError unused_var) {
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError unused_var) {
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError unused_var) {
		}

		// Allocation must come before the assignments below, or they would index a null array.
		$SwitchMap$com$mivorio$dev315366$app311032$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError unused_var) {
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError unused_var) {
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError unused_var) {
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError unused_var) {
		}

		$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError unused_var) {
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError unused_var) {
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError unused_var) {
		}
	}
}
