/*
 * Holds three int tables, for PlaylistStatus, PlayerState and RepeatMode, that turn an enum
 * constant's ordinal into a small case number. A switch indexes a table with ordinal() and
 * branches on the number found; any ordinal not listed reads as 0. Each store sits in its own try,
 * so a constant missing from the enum at run time throws NoSuchFieldError and leaves only its own
 * slot at 0.
 */
package com.mivorio.dev315366.app311032;

// Lookup tables for the enum switches in Radio48637.
final class EnumSwitchMaps7 {
    /**
     * The table is sized by values().length, so every ordinal is a valid index. For example,
     * ERROR_EXPANDING maps to case 3 whatever its ordinal is.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Tables are filled in order, so the PlaylistStatus table is complete before the PlayerState
        // one is built.
        $SwitchMap$com$mivorio$dev315366$app311032$PlayerState = new int[PlayerState.values().length];
        try {
            // Case numbers run from 1 to 4 in the order listed here, not in the order the enum
            // declares its constants.
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // RepeatMode gets cases 1 to 3; a constant not listed, or one that failed with
        // NoSuchFieldError, keeps 0.
        $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
