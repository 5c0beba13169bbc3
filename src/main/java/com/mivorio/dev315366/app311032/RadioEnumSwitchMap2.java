/*
 * Holds three int tables, one per enum, that map a constant's ordinal to a case number. Filled
 * slots hold 1 to 3, or 1 to 4 for PlayerState, in the listed order, and every unlisted constant
 * keeps 0. A switch that reads table[value.ordinal()] therefore sends unlisted constants to its
 * default branch.
 */
package com.mivorio.dev315366.app311032;

// Ordinal lookup tables used by switch statements over these enums.
final class RadioEnumSwitchMap2
{
  /**
   * Created during field initialisation, which runs before the static block. The other two tables
   * are created inside the block just before they are filled.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev315366$app311032$PlayerState;
  static final int[] $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode;

  static
  {
    // Each store sits in its own NoSuchFieldError catch. A constant missing at run time then
    // leaves only its own slot at 0, and class initialisation still completes.
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$mivorio$dev315366$app311032$PlayerState = new int[PlayerState.values().length];
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app311032$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
