/*
 * Holds three lookup tables, one each for PlaylistStatus, PlayerState and RepeatMode. Each table
 * is indexed by a constant's ordinal and sized from values().length when the class loads. The
 * listed constants get case numbers in order starting at 1, and every other slot stays 0, so a
 * switch on table[x.ordinal()] can treat 0 as no listed case. Each store sits in its own try
 * block, so a constant missing from the enum at run time raises NoSuchFieldError and is skipped
 * while the other slots are still filled.
 */
package com.mivorio.dev315366.app311032;

final class Radio48614SwitchMaps {

    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode;

    static {
        try {
            // Example: whatever ordinal ERROR_SAVING has, that slot holds 1; ERROR_LOADING's slot
            // holds 2 and ERROR_EXPANDING's holds 3.
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {}

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {}

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {}

        // Sized from values().length, so it covers every constant, including any without a case.
        $SwitchMap$com$mivorio$dev315366$app311032$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {}

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {}

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {}

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror) {}

        $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {}

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {}

        try {
            $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {}
    }
}
