/*
 * On each global layout pass, keeps the popup of ActivityChooserView in step with the view. A
 * showing popup is dismissed once the view is no longer shown; otherwise it is shown again and the
 * provider, if set, is told its sub-UI is visible.
 */
package com.mivorio.dev315366.app311032;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ActivityChooserView chooserView;

	ChooserLayoutListener(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	@Override
	public void onGlobalLayout() {
       if (chooserView.isShowingPopup()) {
           if (!chooserView.isShown()) {
               chooserView.getPopup().dismiss();
           } else {
               chooserView.getPopup().show();
               if (chooserView.provider != null) {
                   chooserView.provider.subUiVisibilityChanged(true);
               }
           }
       }
	}

}
