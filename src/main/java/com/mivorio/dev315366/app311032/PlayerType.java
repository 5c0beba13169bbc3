package com.mivorio.dev315366.app311032;

/**
 * STREAM is the only value.
 */
enum PlayerType {
    STREAM
}
