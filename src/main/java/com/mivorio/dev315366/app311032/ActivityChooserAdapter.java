/*
 * Adapts an ActivityChooserModel into list rows for an ActivityChooserView. Each row shows one
 * resolved activity's icon and label, and an optional footer row can follow the activities. Three
 * settings and a cap decide which rows appear. Hiding the default activity shifts every model
 * index by one, the activity rows are capped at maxActivityCount, and the footer adds one row at
 * the end. The setters change this state and call notifyDataSetChanged only when a value differs.
 * measureContentWidth briefly lifts the cap so that it can measure every activity row.
 */
package com.mivorio.dev315366.app311032;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType. The footer code is also set as the footer row's
     * view id, so a recycled footer view can be recognised.
     */
    private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;

    private static final int ITEM_VIEW_TYPE_FOOTER = 1;
	
	/**
     * Maximum number of activities to show.
     */ 
    private int maxActivityCount = 4; 

    /**
     * Flag whether to highlight the default activity.
     */
    private boolean highlightDefault;

    /**
     * Flag whether to show the default activity.
     */
    private boolean showDefaultActivity = true;

    /**
     * The instance of the data model. 
     */
    private ActivityChooserModel dataModel;
    /**
     * Flag whether to show the footer.
     */
    private boolean showFooter;
    
    /**
     * The owning chooser view. It supplies the context for inflating rows and loading strings, the
     * observer registered on the model, and the shown state that decides whether that observer is
     * moved.
     */
    final ActivityChooserView chooserView;
    /**
     * Returns an estimate of the width this adapter's views will be when measured
     * with an unspecified MeasureSpec. Returns 0 if there are no views.
     */
    public int measureContentWidth() {
        // Measure all activities, not only the visible ones.
        final int oldMaxActivityCount = maxActivityCount;
        // Lifting the cap makes getCount include every model activity. The old value must be
        // restored below, or the list would stay uncapped after measuring.
        maxActivityCount = Integer.MAX_VALUE;

        int contentWidth = 0;
        View itemView = null;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            // The previous row view is passed back as convertView, so most rows reuse one view
            // instead of inflating a new one per position.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            // Only the widest row matters; the measured heights are ignored.
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        
        maxActivityCount = oldMaxActivityCount;

        return contentWidth;
    }

    @Override
    public int getCount() {
        // Example: 6 activities, with the default hidden and present, a cap of 4 and the footer
        // on. 6 - 1 = 5, min(5, 4) = 4, and the footer makes 5 rows.
        int activityCount = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            activityCount--;
        }
        int maxActivityCountOrDefault = Math.min(activityCount, maxActivityCount);
        if (showFooter) {
            return maxActivityCountOrDefault + 1;
        }
        return maxActivityCountOrDefault;
    }

    @Override
    public Object getItem(int position) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_FOOTER:
                return null;
            case ITEM_VIEW_TYPE_ACTIVITY:
                // While the default is hidden, list position p maps to model index p + 1, so model
                // index 0 is never shown.
                if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                    position++;
                }
                return dataModel.getActivity(position);
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer, and only while showFooter is set.
        if (showFooter && position == getCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return ITEM_VIEW_TYPE_ACTIVITY;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_FOOTER:
                // A recycled view is kept only if it carries the footer id set below. Otherwise a
                // fresh row is inflated and given that id and the see-all text.
                if (convertView == null || convertView.getId() != ITEM_VIEW_TYPE_FOOTER) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(ITEM_VIEW_TYPE_FOOTER);
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(chooserView.context.getString(
                            R.string.activity_chooser_view_see_all));
                }
                return convertView;
            case ITEM_VIEW_TYPE_ACTIVITY:
                // The row is reinflated unless the recycled view has the list-item id.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooserView.context.getPackageManager();
                // Set the icon
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                // getItem applies the default-activity offset, so the icon and label match the
                // model entry for this row.
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                
                // Set the title.
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                titleView.setText(activity.loadLabel(packageManager));
                
                // Only row 0 is highlighted, and only when the default is both shown and set to be
                // highlighted. Every other row is cleared so that a recycled view loses a stale
                // highlight.
                if (ActivityChooserView.supportsActivated) {
                    // Highlight the default.
                    if (showDefaultActivity && position == 0 && highlightDefault) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                return convertView;
            default:
                throw new IllegalArgumentException();
        }	
	}

	public void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
	}

	public void setDataModel(ActivityChooserModel dataModel) {
		// The observer is moved from the previous model to the new one only while the chooser view
		// is shown. An IllegalStateException from unregistering is ignored.
		ActivityChooserModel oldDataModel = chooserView.b.dataModel;
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooserView.modelDataSetObserver);
            } catch (IllegalStateException e) {
                // the observer was not registered
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.modelDataSetObserver);
        }
        // Listeners are notified even when the same model is passed again.
        notifyDataSetChanged();
	}

	public void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
	}

	public void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightDefault) {
        // A change to either flag triggers a single refresh.
        if (this.showDefaultActivity != showDefaultActivity ||
                this.highlightDefault != highlightDefault) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefault;
            notifyDataSetChanged();
        }
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	public int getActivityCount() {
		return dataModel.getActivityCount();
	}
	
	public int getMaxActivityCount() {
		return maxActivityCount;
	}

	public ActivityChooserModel getDataModel() {
		return dataModel;
	}

	public boolean isShowDefaultActivity() {
		return showDefaultActivity;
	}
	

    /**
     * The model stays null until setDataModel is called. getCount, getItem and getDefaultActivity
     * dereference it, so setDataModel must come first.
     */
    ActivityChooserAdapter(ActivityChooserView view) {
        super();
        chooserView = view;
    } 
}
