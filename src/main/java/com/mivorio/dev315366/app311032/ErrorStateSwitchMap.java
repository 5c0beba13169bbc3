/*
 * Holds three int tables indexed by enum ordinal. They give ERROR_SAVING, ERROR_LOADING and
 * ERROR_EXPANDING, the four PlayerState values and the three RepeatMode values fixed case numbers
 * starting at 1. Switch code reads table[value.ordinal()] and switches on that number, so its case
 * labels do not depend on the order in which the constants are declared. The static initializer
 * fills the tables once, when the class is first initialized.
 */
package com.mivorio.dev315366.app311032;

// Ordinal lookup tables for switches over PlaylistStatus, PlayerState and RepeatMode
final class ErrorStateSwitchMap {
    /**
     * Sized by values().length, so every ordinal has a slot; PlaylistStatus constants not listed
     * here keep 0, which matches none of the case numbers assigned here.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode;

    static {
        try {
            // Swallowing NoSuchFieldError means a constant missing from the enum at run time only
            // leaves its slot at 0, instead of failing class initialization.
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Each of the later tables is created inside the static block, right before its own
        // entries are written.
        $SwitchMap$com$mivorio$dev315366$app311032$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode = new int[RepeatMode.values().length];
        try {
            // Example: RepeatMode.ONE_TRACK maps to 2 whatever its ordinal is, so a switch reading
            // 2 always means ONE_TRACK.
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
