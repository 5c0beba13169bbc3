/*
 * Handles every input event of an ActivityChooserView in one object: item clicks in the popup
 * list, clicks and long clicks on its buttons, and popup dismissal. Item and button clicks turn an
 * activity index into an intent through the adapter's data model, and the view's context starts
 * that intent. A long click sets the view's o flag, and while o is set an item click sets the
 * default activity instead of launching one. Any view other than the expected buttons throws
 * IllegalArgumentException.
 */
package com.mivorio.dev315366.app311032;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Listener for the events of this view.
 */
final class ChooserViewListener implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener
{
	final ActivityChooserView view;
	
	
	ChooserViewListener(ActivityChooserView view)
	{
		this.view = view;
	}

	// AdapterView#OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id)
	{
		// The adapter's view type chooses the action, and any type other than 0 or 1 is rejected.
		switch(
			((ActivityChooserAdapter)parent.getAdapter()).getItemViewType(position))
		{
			case 0:
				
				this.view.b();
				if(this.view.o)
				{
					// While o is set (by a long click), a positive position becomes the default
					// activity, and position 0 changes nothing.
					if(position > 0)
						this.view.b.getDataModel().setDefaultActivity(position);
				}
				else
				{
					// Offset the position when the adapter does not show the default activity
					if(!this.view.b.isShowDefaultActivity())
						position++;
					// When the default activity is hidden from the list, list position 0 maps to
					// data model index 1. A null intent launches nothing.
					final Intent launchIntent =
						this.view.b.getDataModel().chooseActivity(position);
					if(launchIntent != null)
						this.view.context.startActivity(launchIntent);
				}
				break;
				
			case 1:
				
				// Integer.MAX_VALUE is passed here, while the button handlers pass the p field.
				this.view.showPopupUnchecked(
					Integer.MAX_VALUE);
				break;
				
			default:
				throw new IllegalArgumentException();
		}
	}

	// View.OnClickListener
	@Override
	public void onClick(View view)
	{
		if(view == this.view.h)
		{
			this.view.b();
			// The default activity is turned back into its data model index so that chooseActivity
			// can build its launch intent.
			final Intent launchIntent =
				this.view.b.getDataModel().chooseActivity(
					this.view.b.getDataModel().getActivityIndex(this.view.b.getDefaultActivity()));
			if(launchIntent != null)
				this.view.context.startActivity(launchIntent);
		}
		else if(view == this.view.f)
		{
			// Clearing o makes a later item click launch the chosen activity rather than set the
			// default.
			this.view.o = false;
			this.view.showPopupUnchecked(
				this.view.p);
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	// PoupWindow.OnDismissListener#onDismiss
	@Override
	public void onDismiss()
	{
		// Dismissal is forwarded to n when it is set, and then the provider, if any, is told its
		// sub-UI is hidden.
		if(this.view.n != null)
			this.view.n.onDismiss();
		if(this.view.provider != null)
			this.view.provider.subUiVisibilityChanged(false);
	}

	// OnLongClickListener#onLongClick
	@Override
	public boolean onLongClick(View view)
	{
		if(view == this.view.h)
		{
			// The popup opens only when the adapter has at least one item, and the long click is
			// consumed either way.
			if(this.view.b.getCount() > 0)
			{
				this.view.o = true;
				this.view.showPopupUnchecked(
					this.view.p);
			}
		}
		else
		{
			throw new IllegalArgumentException();
		}
		return true;
	}
}
