/*
 * Holds one shared SyntheticTag, created when this class is first initialized.
 */
package com.mivorio.dev315366.app311032;

final class SyntheticTagHolder {
    public static final SyntheticTag tagInstance = new SyntheticTag((byte) 0);
}
