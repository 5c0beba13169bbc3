package com.mivorio.dev315366.app311032;

/**
 * The state of the audio player.
 */
enum PlayerState {
    /**
     * Only Playing and Paused get an icon in the playlist row.
     */
    Preparing, Stopped, Playing, Paused
}
