/*
 * Observes a data set and, on each change, has the held ActivityChooserView refresh itself through
 * updateAppearance.
 */
package com.mivorio.dev315366.app311032;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
	private final ActivityChooserView view;

	ActivityChooserDataObserver(ActivityChooserView activitychooserview) {
		view = activitychooserview;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		view.updateAppearance();
	}
}
