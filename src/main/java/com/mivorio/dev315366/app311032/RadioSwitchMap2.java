/*
 * Holds three static int tables indexed by enum ordinal that give each listed constant of
 * PlaylistStatus, PlayerState and RepeatMode a fixed number from 1 up. Constants not listed keep
 * the array default 0. Each slot is filled inside its own try block that ignores NoSuchFieldError,
 * so a missing constant leaves its slot at 0 and does not stop the class from loading.
 */
package com.mivorio.dev315366.app311032;

final class RadioSwitchMap2 {
    /**
     * Sized to every PlaylistStatus constant, but only the three error statuses get numbers:
     * ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3. Any other status reads 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus =
            new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }
        // Created here, after the PlaylistStatus entries are set; Preparing, Stopped, Playing and
        // Paused map to 1 to 4.
        $SwitchMap$com$mivorio$dev315366$app311032$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3, whatever their declaration order.
        $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }
    }
}
