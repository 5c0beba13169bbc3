/*
 * Ranks share targets by past use. onItemsChanged zeroes every activity's weight and indexes the
 * activities by package name in the reused scores map. It then walks the history records and adds
 * each matched record's weight, times a shrinking multiplier, to that package. Finally it sorts
 * the activity list in the order WeightedResolveInfo defines.
 */
package com.mivorio.dev315366.app311032;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRanker implements ItemsListener {

    private final Map scores;
    final ActivityChooserModel resolver;

    private AppRanker(ActivityChooserModel resolver) {
        this.resolver = resolver;
        this.scores = new HashMap();
    }

    AppRanker(ActivityChooserModel resolver, byte b) {
        this(resolver);
    }

    @Override
    public final void onItemsChanged(List list, List list2) {
        Map map = this.scores;
        // Clearing first stops packages from an earlier list getting weight; when two activities
        // share a package, only the later one in the list is in the map and receives weight.
        map.clear();
        int appCount = list.size();
        for (int i = 0; i < appCount; i++) {
            WeightedResolveInfo appInfo = (WeightedResolveInfo) list.get(i);
            appInfo.weight = 0.0f;
            map.put(appInfo.resolveInfo.activityInfo.packageName, appInfo);
        }
        // Walk records newest first; each matched record lowers the weight of the older ones
        int lastShareIndex = list2.size() - 1;
        float nextRecordWeight = 1.0f;
        while (lastShareIndex >= 0) {
            ComponentTimeRecord record = (ComponentTimeRecord) list2.get(lastShareIndex);
            WeightedResolveInfo appInfo2 = (WeightedResolveInfo) map.get(record.component.getPackageName());
            if (appInfo2 != null) {
                // Example with history [A, B, A], each record weight 1, walked from the end: A
                // gains 1.0, then B 0.95, then A 0.9025, so A totals 1.9025.
                appInfo2.weight = record.weight * nextRecordWeight + appInfo2.weight;
                // Only matched records shrink the multiplier, so records for packages not in the
                // list cost later matches nothing.
                nextRecordWeight = nextRecordWeight * 0.95f;
            }
            lastShareIndex--;
        }
        Collections.sort(list);
    }
}
