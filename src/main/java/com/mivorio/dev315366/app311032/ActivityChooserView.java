package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action view: a button for the first ranked activity (h) and one that expands
 * the list of the others in a popup (f).
 */
final class ActivityChooserView extends FrameLayout {

    static final boolean supportsActivated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ActivityChooserAdapter b;
    /**
     * Registered on attach and unregistered on detach, so the shared model holds no observer of a
     * detached view.
     */
    final DataSetObserver modelDataSetObserver = new ActivityChooserObserver(this);
    final View h;
    final View f;
    ActionProvider provider;
    PopupWindow.OnDismissListener n;
    /** Set while the popup is open to pick a new default rather than to launch. */
    boolean o;
    /** How many activities the popup lists before its "see all" row. */
    int p = 4;

    private final ChooserViewListener listener = new ChooserViewListener(this);
    private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
    private final ImageView defaultImage;
    private ListPopupWindow popup;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        h = findViewById(R.id.abs__default_activity_button);
        h.setOnClickListener(listener);
        h.setOnLongClickListener(listener);
        defaultImage = (ImageView) h.findViewById(R.id.abs__image);
        f = findViewById(R.id.abs__expand_activities_button);
        f.setOnClickListener(listener);
        b = new ActivityChooserAdapter(this);
        b.registerDataSetObserver(new ActivityChooserDataObserver(this));
    }

    ListPopupWindow getPopup() {
        // Built on first use, so isShowingPopup also creates it.
        if (popup == null) {
            popup = new ListPopupWindow(context);
            popup.setAdapter(b);
            popup.setAnchorView(this);
            // Modal: the popup takes focus from the window behind it.
            popup.setModal(true);
            popup.setOnItemClickListener(listener);
            popup.setOnDismissListener(listener);
        }
        return popup;
    }

    boolean isShowingPopup() {
        return getPopup().isShowing();
    }

    /**
     * Dismisses the popup.
     */
    boolean b() {
        if (isShowingPopup()) {
            getPopup().dismiss();
            // Undoes the listener that showPopupUnchecked adds.
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        return true;
    }

    /**
     * Lists up to maxActivityCount activities, the rest behind a "see all" row; the default one is
     * left out while its button shows it, unless a new default is being picked.
     */
    void showPopupUnchecked(int maxActivityCount) {
        // Stays registered until b() dismisses the popup.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        boolean defaultShown = h.getVisibility() == VISIBLE;
        // MAX_VALUE is tested first, so maxActivityCount + 1 is never computed for it. With 4
        // rows, 6 activities and the default button shown, 6 > 5 gives a footer.
        if (maxActivityCount != Integer.MAX_VALUE && b.getActivityCount() > maxActivityCount + (defaultShown ? 1 : 0)) {
            b.setShowFooter(true);
            // One row is given up to the footer, so 3 activities are listed above it.
            b.setMaxActivityCount(maxActivityCount - 1);
        } else {
            b.setShowFooter(false);
            b.setMaxActivityCount(maxActivityCount);
        }
        ListPopupWindow popupWindow = getPopup();
        if (!popupWindow.isShowing()) {
            // The default activity is listed while a new default is picked, or when its button is
            // hidden.
            if (o || !defaultShown) {
                b.setShowDefaultActivity(true, defaultShown);
            } else {
                b.setShowDefaultActivity(false, false);
            }
            // The width is measured from the adapter's rows before the popup is shown.
            popupWindow.setContentWidth(b.measureContentWidth());
            popupWindow.show();
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
        }
    }

    void updateAppearance() {
        // The expand button depends on the adapter's rows (getCount); the default button depends
        // on the activity count.
        f.setEnabled(b.getCount() > 0);
        if (b.getActivityCount() > 0) {
            h.setVisibility(VISIBLE);
            defaultImage.setImageDrawable(b.getDefaultActivity().loadIcon(context.getPackageManager()));
        } else {
            h.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (b.getDataModel() != null) {
            b.getDataModel().registerObserver(modelDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (b.getDataModel() != null) {
            b.getDataModel().unregisterObserver(modelDataSetObserver);
        }
        // Closes the popup so it does not outlive the view.
        b();
    }
}
