/*
 * A TextView whose marquee keeps running whatever the real focus: it claims focus at all times and
 * forwards only focus gains, for itself and its window, to TextView.
 */
package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public
    ScrollingTextView( Context context, AttributeSet attrs, int defStyle )
    { super( context, attrs, defStyle ) ; }

    public
    ScrollingTextView( Context context, AttributeSet attrs )
    { super( context, attrs ) ; }

    public
    ScrollingTextView( Context context )
    { super( context ) ; }

	// always reports focus so that marquee text keeps scrolling
	@Override
	public boolean
	isFocused() { return true ; }
	

	// focus losses are ignored
	@Override
    protected void
    onFocusChanged( boolean focused, int direction, Rect previouslyFocusedRect ) {
        // Losses never reach TextView, so nothing stops the marquee.
        if ( focused ) {
            super.onFocusChanged( focused, direction, previouslyFocusedRect );
        }
    }

	@Override
    public void
    onWindowFocusChanged( boolean hasWindowFocus ) {
        // Losing window focus, as when another window comes in front, is dropped the same way.
        if ( hasWindowFocus ) {
            super.onWindowFocusChanged( hasWindowFocus );
        }
    }
}
