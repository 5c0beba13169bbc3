package com.mivorio.dev315366.app311032;

/**
 * Why the playlist moves on: the user asked for the next track, or the current one ended.
 */
enum AdvanceMode {
    MANUAL, AUTOMATIC
}
