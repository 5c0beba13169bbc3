/*
 * Menu click handler for a ShareActionProvider: it fetches the ActivityChooserModel for the
 * provider's context and model name, asks it to choose the activity for the clicked item's id, and
 * starts any intent returned.
 */
package com.mivorio.dev315366.app311032;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

final class ShareItemClickListener implements MenuItem.OnMenuItemClickListener {
	/**
	 * The parent provider instance.
	 */
	final ShareActionProvider provider;

	private ShareItemClickListener(ShareActionProvider provider) {
		this.provider = provider;
	}

	ShareItemClickListener(ShareActionProvider provider, byte b) {
		this(provider);
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		ActivityChooserModel strategy = ActivityChooserModel.get(provider.context, provider.modelName);

		final int itemId = item.getItemId();
		final Intent launchIntent;
		launchIntent = strategy.chooseActivity(itemId);

		if (launchIntent != null) {
			provider.context.startActivity(launchIntent);
		}
		// Returns true even when no intent was chosen, so the click always counts as handled.
		return true;
	}
}
