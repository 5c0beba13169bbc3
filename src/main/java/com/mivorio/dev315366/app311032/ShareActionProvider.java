package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's provider: lists the activities that take the share intent, ranked by the
 * history file, and starts the chosen one.
 */
public final class ShareActionProvider extends ActionProvider {
    final Context context;
    /** The history file name, which also names the model. */
    String modelName = "share_history.xml";
    VisibilityCondition visibilityCondition;

    private final ShareItemClickListener clickListener = new ShareItemClickListener(this, (byte) 0);

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        // The model is looked up by the current modelName, so set the history name before the view
        // is made.
        view.b.setDataModel(ActivityChooserModel.get(context, modelName));
        view.provider = this;
        TypedValue value = new TypedValue();
        // Resolving with true follows references, so resourceId is the share icon itself.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
        ((ImageView) view.f.findViewById(R.id.abs__image)).setImageResource(value.resourceId);
        return view;
    }

    @Override
    public boolean hasSubMenu() {
        // Always true, so the item opens the submenu built in onPrepareSubMenu.
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first so repeated prepares do not add the activities twice.
        subMenu.clear();
        ActivityChooserModel model = ActivityChooserModel.get(context, modelName);
        PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < model.getActivityCount(); i++) {
            ResolveInfo activity = model.getActivity(i);
            // Item id and order both equal the model index i.
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(clickListener);
        }
    }

    /**
     * Sets the history file name.
     */
    void a(String historyFileName) {
        // Only views and menus built after this use the new history file.
        modelName = historyFileName;
    }

    /**
     * Sets the share intent.
     */
    void a(Intent shareIntent) {
        // Goes to the model of the current history name, so set that name first.
        ActivityChooserModel.get(context, modelName).setIntent(shareIntent);
    }
}
