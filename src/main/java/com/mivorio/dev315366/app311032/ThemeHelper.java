package com.mivorio.dev315366.app311032;

import android.content.Context;

/**
 * Gives the style of a kind of screen: the colour of its action bar, as colour text.
 */
final class ThemeHelper {

    /**
     * Only "list" has a style. Any other screen, or null, gives null.
     */
    String getStyle(Context context, String screen) {
        if ("list".equals(screen)) {
            return context.getString(R.string.list_screen_style);
        }
        return null;
    }
}
