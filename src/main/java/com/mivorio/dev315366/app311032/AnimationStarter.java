/*
 * Runnable that starts a stored animation on a view when run. It holds the view only weakly, so a
 * pending run does not keep the view in memory.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation anim) {
        viewRef = new WeakReference(view);
        animation = anim;
    }

    @Override
    public void run() {
        View view = (View)viewRef.get();
        Animation anim = animation;

        if ( view != null ) {
            if ( anim != null ) {
                int oldVis = view.getVisibility();
                // Visible and invisible views both animate. A GONE view, a collected view or a
                // null animation leaves nothing to do.
                if ( oldVis != View.GONE ) {
                    view.startAnimation(anim);
                }
            }
        }
    }
}
