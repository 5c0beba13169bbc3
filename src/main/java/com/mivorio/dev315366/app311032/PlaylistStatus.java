package com.mivorio.dev315366.app311032;

/**
 * Where a playlist manager is with its load, expand or save request.
 */
enum PlaylistStatus {
    /**
     * Three groups in order: load, expand, save. Each group has progress, outcome, error and, for
     * the first two, cancel.
     */
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
