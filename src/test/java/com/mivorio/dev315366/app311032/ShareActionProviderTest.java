package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    @Test
    public void listsTheSendActivitiesAndTheChosenOneGetsTheIntentAndRanksFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Send");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        for (ComponentName target : new ComponentName[] { mail, chat }) {
            // Each target needs both a package entry and a SEND filter for text/plain, or it does
            // not resolve.
            packages.addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            packages.addIntentFilterForActivity(target, filter);
        }

        // The action bar hands its widgets a context in its widget theme, Theme.Sherlock.
        ShareActionProvider provider = new ShareActionProvider(new ContextThemeWrapper(activity, R.style.Theme_Sherlock));
        // The same file name is read back from the files directory at the end of the test.
        provider.a("test_share_history.xml");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "listening to X");
        provider.a(share);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        // Idling lets the list of activities load before it is counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, view.b.getCount());
        assertEquals(View.VISIBLE, view.h.getVisibility());
        // Which of the two targets is the default is not fixed, so the other is taken from
        // whichever the view made the default.
        ComponentName other = view.b.getDefaultActivity().activityInfo.packageName.equals(mail.getPackageName()) ? chat : mail;

        // The expanded list leaves out the default: its one row is the other activity.
        view.f.performClick();
        assertEquals(1, view.b.getCount());
        view.getPopup().performItemClick(0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(other, started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("listening to X", started.getStringExtra(Intent.EXTRA_TEXT));
        // The chosen activity becomes the new default.
        assertEquals(other.getPackageName(), view.b.getDefaultActivity().activityInfo.packageName);
        File history = new File(activity.getFilesDir(), "test_share_history.xml");
        // The history file must record the choice as the flattened component name.
        assertTrue(new String(Files.readAllBytes(history.toPath()), "UTF-8").contains(other.flattenToString()));

        // After the choice, this click starts the chosen activity directly, without showing the
        // list.
        view.h.performClick();
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
