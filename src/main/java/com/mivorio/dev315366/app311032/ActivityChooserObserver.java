/*
 * Relays the observed data set's notices to the chooser view. Each change or invalidation reported
 * here is passed on by calling the matching notify method on the view's b, after the superclass
 * handler runs.
 */
package com.mivorio.dev315366.app311032;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ActivityChooserObserver(ActivityChooserView view) {
        this.chooserView = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooserView.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        chooserView.b.notifyDataSetInvalidated();
    }
}
