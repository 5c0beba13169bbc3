package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that take an intent, ranked by the choices kept in a history file; one model per
 * history file name.
 */
final class ActivityChooserModel extends DataSetObservable {

    /**
     * A plain HashMap with no locking: get must always be called from the same thread.
     */
    private static final Map<String, ActivityChooserModel> models = new HashMap<String, ActivityChooserModel>();

    private final Context context;
    private final String historyFileName;
    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
    private final List<ComponentTimeRecord> history = new ArrayList<ComponentTimeRecord>();
    private final ItemsListener sorter = new AppRanker(this, (byte) 0);
    private Intent intent;

    private ActivityChooserModel(Context context, String historyFileName) {
        // The model lives on in the static map, so it keeps the application context rather than an
        // activity.
        this.context = context.getApplicationContext();
        this.historyFileName = historyFileName;
        readHistory();
    }

    static ActivityChooserModel get(Context context, String historyFileName) {
        ActivityChooserModel model = models.get(historyFileName);
        if (model == null) {
            model = new ActivityChooserModel(context, historyFileName);
            models.put(historyFileName, model);
        }
        return model;
    }

    void setIntent(Intent intent) {
        this.intent = intent;
        // The old list is dropped even when the intent is the same, so every call re-queries and
        // re-sorts.
        activities.clear();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            activities.add(new WeightedResolveInfo(this, info));
        }
        sortActivities();
    }

    int getActivityCount() {
        return activities.size();
    }

    ResolveInfo getActivity(int index) {
        return activities.get(index).resolveInfo;
    }

    int getActivityIndex(ResolveInfo activity) {
        for (int i = 0; i < activities.size(); i++) {
            // This compares identity, so only a ResolveInfo taken from getActivity matches. An
            // equal copy gives -1.
            if (activities.get(i).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first ranked activity, or null when none takes the intent.
     */
    ResolveInfo getDefaultActivity() {
        return activities.isEmpty() ? null : activities.get(0).resolveInfo;
    }

    /**
     * Records the activity with enough weight to rank it above the current default.
     */
    void setDefaultActivity(int index) {
        // Needs at least one activity, because the current default is read at index 0.
        WeightedResolveInfo newDefault = activities.get(index);
        // With the default at weight 3 and the chosen one at 1, the record carries 3 - 1 + 5 = 7.
        float weight = activities.get(0).weight - newDefault.weight + 5.0f;
        addRecord(new ComponentTimeRecord(componentOf(newDefault), System.currentTimeMillis(), weight));
    }

    /**
     * The intent aimed at the chosen activity; the choice goes into the history.
     */
    Intent chooseActivity(int index) {
        ComponentName chosen = componentOf(activities.get(index));
        // Copied so the model's own intent stays without a component for later choices.
        Intent choice = new Intent(intent);
        choice.setComponent(chosen);
        addRecord(new ComponentTimeRecord(chosen, System.currentTimeMillis(), 1.0f));
        return choice;
    }

    private static ComponentName componentOf(WeightedResolveInfo activity) {
        ActivityInfo info = activity.resolveInfo.activityInfo;
        return new ComponentName(info.packageName, info.name);
    }

    private void addRecord(ComponentTimeRecord record) {
        // Each new record rewrites the whole history file before the list is re-sorted.
        history.add(record);
        writeHistory();
        sortActivities();
    }

    private void sortActivities() {
        sorter.onItemsChanged(activities, history);
        notifyChanged();
    }

    private void readHistory() {
        try {
            // A missing file throws FileNotFoundException, an IOException, so a first run leaves
            // the history empty.
            FileInputStream in = context.openFileInput(historyFileName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Only historical-record tags are read; the historical-records root and everything
            // else is skipped.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    history.add(new ComponentTimeRecord(XmlParserUtils.readAttribute(parser, "activity"),
                            Long.parseLong(XmlParserUtils.readAttribute(parser, "time")),
                            Float.parseFloat(XmlParserUtils.readAttribute(parser, "weight"))));
                }
            }
            in.close();
        } catch (IOException e) {
            // No history yet: the activities keep the package manager's order.
        } catch (XmlPullParserException e) {
        }
    }

    private void writeHistory() {
        try {
            // MODE_PRIVATE replaces the old file, so the full history is written each time.
            FileOutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (ComponentTimeRecord record : history) {
                serializer.startTag(null, "historical-record");
                // flattenToString gives the "package/class" form.
                serializer.attribute(null, "activity", record.component.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
            out.close();
        } catch (IOException e) {
            // The choice still counts for this run; only its ranking is not kept.
        }
    }
}
