package com.mivorio.dev315366.app311032;

/**
 * A flag that can be set and asked.
 */
interface Flag {
    /**
     * This interface has no way to clear a flag.
     */
    void set();

    boolean isSet();
}
