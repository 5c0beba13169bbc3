package com.mivorio.dev315366.app311032;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the stations with their icons and opens the tapped one by its class name.
 */
public final class StationListActivity extends SherlockListActivity {

    private IconLoader iconLoader;
    private String[] classNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconLoader = new IconLoader(new LruIconCache(this), this);
        // Class names and titles are parallel arrays, so a tap at position i opens classNames[i].
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.station_list_row, R.id.station_title,
                getResources().getStringArray(R.array.activity_000_titles)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The row position is also the icon id.
                requestIcon((ImageView) row.findViewById(R.id.station_icon), position);
                return row;
            }
        });
    }

    private void requestIcon(ImageView view, int iconId) {
        // Cleared first so a recycled row shows no old icon while loading.
        view.setImageDrawable(null);
        view.setTag(Integer.valueOf(iconId));
        IconRequest request = new IconRequest(iconLoader, (byte) 0);
        request.iconId = iconId;
        request.callback = new ImageViewTarget(view, iconId);
        // The queue is guarded by the loadTask monitor.
        synchronized (iconLoader.loadTask) { iconLoader.pendingQueue.add(request); }
        // Each request is followed by a run of the load task, which takes the queue until it is empty.
        if (iconLoader.loaderThread.getState() != Thread.State.NEW) {
            // A Thread can start only once, so a new one is made unless the current one has never
            // started.
            iconLoader.loaderThread = new Thread(iconLoader.loadTask);
        }
        iconLoader.loaderThread.start();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ActivityLauncher.launchActivityByName(this, classNames[position], classNames[position]);
    }

    @Override
    protected void onDestroy() {
        // Icons are recycled before super.onDestroy().
        iconLoader.recycleIcons();
        super.onDestroy();
    }
}
