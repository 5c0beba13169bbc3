package com.mivorio.dev315366.app311032;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewUtils
{
	// Inflates the layout into the old view's parent at the old view's position;
	// returns null if that is not possible
	public static View replaceViewWithLayout(final View oldView, final int newResId)
	{
		View res = null;
		if (oldView != null)
		{
			String service = "layout_inflater";
			Object inflater = oldView.getContext().getSystemService(service);
			if (inflater != null)
			{
				LayoutInflater newInflater = (LayoutInflater)inflater;
				ViewParent superView = oldView.getParent();
				// A view with no parent is left untouched and null is returned.
				if (superView != null)
				{
					// The parent must be a ViewGroup, or this cast throws.
					ViewGroup superLayout = (ViewGroup)superView;
					int oldIndex = superLayout.indexOfChild(oldView);
					superLayout.removeView(oldView);
					
					// attachToRoot is false so the view can be added at a chosen index; the parent
					// still supplies its layout params.
					View newView = newInflater.inflate(newResId, superLayout, false);
					superLayout.addView(newView, oldIndex);
					res = newView;
				}
			}
		}
		return res;	
	}
}
