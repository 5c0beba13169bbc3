package com.mivorio.dev315366.app311032;

/**
 * In declaration order, PENDING and RUNNING come before FINISHED, FAILED and CANCELLED.
 */
enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
