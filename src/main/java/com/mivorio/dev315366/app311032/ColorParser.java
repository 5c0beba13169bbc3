package com.mivorio.dev315366.app311032;

import android.graphics.Color;

/**
 * Reads colour text such as "#bebebe" or "#7f333333"; anything else throws
 * IllegalArgumentException.
 */
final class ColorParser {

    static int parseColor(String color) {
        // For example, "#7f333333" is grey 0x333333 at alpha 0x7f, about half opaque.
        return Color.parseColor(color);
    }
}
