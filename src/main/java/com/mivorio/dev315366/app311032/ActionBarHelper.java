package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Action bar and common menu of the station screens. A screen's theme id is its place in the
 * station list (R.array.activity_000_*), which gives its title and icon.
 */
final class ActionBarHelper {

    /**
     * -1 when the activity's simple class name is not in activity_000_classes. getTitle would then
     * index the titles array at -1 and throw.
     */
    static int getThemeId(Context context) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        // Matching is on the simple name only, so two classes of the same name in different
        // packages get the same id.
        return Arrays.asList(classes).indexOf(context.getClass().getSimpleName());
    }

    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, String style) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        // A null style keeps the theme's own background.
        if (style != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorParser.parseColor(style)));
        }
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getTitle(activity, themeId));
    }

    static void updateActionBar(ActionBar actionBar, int themeId) {
        // Read through the themed context so the icon suits the action bar's theme. The TypedArray
        // must be recycled once the drawable is taken.
        TypedArray icons = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.activity_000_icons);
        actionBar.setIcon(icons.getDrawable(themeId));
        icons.recycle();
    }

    static String getTitle(Context context, int themeId) {
        return context.getResources().getStringArray(R.array.activity_000_titles)[themeId];
    }

    static void addMenuItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * Handles the common items: settings opens the preferences screen, about shows the screen's
     * dialog 0.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            activity.startActivity(new Intent(activity, PreferencesActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.about) {
            // The activity must build dialog id 0 in its onCreateDialog.
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
