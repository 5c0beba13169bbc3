package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;

/**
 * Callback contract: onAction takes no arguments; onActionView also receives an Activity and a
 * View.
 */
public interface ViewActionHandler {

    public void onAction();

    public void onActionView(Activity activity, View actionView);
}
