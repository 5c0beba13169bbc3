/*
 * Starts a screen chosen by a name relative to the app package. A name that resolves to an
 * Activity subclass is launched through LifecycleTracker with a LaunchActivityTask. Any other
 * class is instantiated, its runIntent methods are called with the current activity, and each call
 * that returns normally is reported to Analytics as a view.
 */
package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

	public static void launchWithAd(Activity current, Intent intent) {
        LifecycleTracker.prepareLaunch();

        LaunchActivityTask task = new LaunchActivityTask(current, intent);
        LifecycleTracker.launch(current, task);
	}

    /**
     * runIntent is a class name relative to the package, and className is used only in the
     * analytics report and the message text. Each checked reflection failure is caught and ends
     * the call without launching anything.
     */
    public static void launchActivityByName(Activity current, String runIntent, String className) {
        // For package "a.b" and runIntent "Help", the lookup name is "a.b.Help".
        String activityName = current.getPackageName() + "." + runIntent;
        try {
            Class<?> rawClass = Class.forName(activityName);
            if ( Activity.class.isAssignableFrom(rawClass) ) {
                Intent intent = new Intent(current, rawClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                launchWithAd(current, intent);
            } else {
                // Otherwise instantiate the class and call its runIntent method.
                Class<?> runClass = rawClass;
                // The class needs a reachable no-argument constructor; otherwise
                // InstantiationException or IllegalAccessException ends the call.
                Object runnable = runClass.newInstance();
                for ( Method m : runClass.getDeclaredMethods() ) {
                    String name = m.getName();
                    // Every declared method with this name is invoked with the activity as its
                    // only argument. An exception thrown inside runIntent skips that call's view
                    // report.
                    if ( name.equals("runIntent") ) {
                        try {
                            Object[] args = { (Object)current };
                            m.invoke(runnable, args);

                            Analytics.trackView(className);
                        } catch ( InvocationTargetException itex ) {
                        }
                    }
                }
            }
        } catch ( ClassNotFoundException cx ) {
            String message = "Unknown class '" + activityName + "' for '" + className + "' activity.";
        } catch ( InstantiationException ix ) {

        } catch ( IllegalAccessException iax ) {

        }
    }
}
