package com.mivorio.dev315366.app311032;

/**
 * AUTOMATIC is the only value and the builder's default.
 */
enum PlaylistLoadMode {
    AUTOMATIC
}
