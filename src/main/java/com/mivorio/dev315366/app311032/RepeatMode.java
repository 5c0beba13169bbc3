package com.mivorio.dev315366.app311032;

/**
 * Ordinals 0 to 2 follow the declared order.
 */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
