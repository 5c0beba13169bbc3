package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a phone's launcher would and prints what its screen lists (README: start command). */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The intent comes from the manifest's launcher entry, so this follows whichever activity
        // is the launcher. With no launcher entry it is null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // This cast requires the launcher to be a ListActivity. Each item is printed through its
        // toString.
        ListAdapter stations = ((android.app.ListActivity) activity).getListAdapter();
        for (int i = 0; i < stations.getCount(); i++) {
            System.out.println(stations.getItem(i));
        }
    }
}
