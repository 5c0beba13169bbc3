package com.mivorio.dev315366.app311032;

/**
 * Flag that stays set once it has been set.
 */
public final class OneShotFlag implements Flag {

    /**
     * Current state of the flag.
     * Value can only become true, not vice versa.
     */
    private boolean flag;

    /**
     * Idempotent: setting an already set flag has no further effect.
     */
    @Override
	public final void set() {
        flag = true;
    }

    @Override
	public final boolean isSet() {
        return flag;
    }
}
