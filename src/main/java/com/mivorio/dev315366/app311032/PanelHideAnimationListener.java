package com.mivorio.dev315366.app311032;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sets the panel's visibility to GONE when the animation ends.
 */
final class PanelHideAnimationListener implements Animation.AnimationListener {
    /**
     * The panel to hide.
     */
    final SlidingPanel panel;

    /**
     * The listener keeps a reference to the panel until the animation releases it.
     */
    PanelHideAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
	public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the hidden panel also stops taking layout space.
        panel.setVisibility(View.GONE);
    }

    @Override
	public final void onAnimationRepeat(Animation animation) {
    }

    @Override
	public final void onAnimationStart(Animation animation) {
    }
}
