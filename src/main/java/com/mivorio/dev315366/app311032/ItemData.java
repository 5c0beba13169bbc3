/*
 * Plain holder for one item's title, summary, links and entries. Fields start as empty strings and
 * an empty list, so no field is null.
 */
package com.mivorio.dev315366.app311032;

import java.util.ArrayList;
import java.util.List;

final class ItemData {
    String title;
    String summary;
    String url;
    String imageUrl;

    List entries;
    final ItemCatalog owner;

    private ItemData(ItemCatalog holder) {
	    owner = holder;

	    title = "";
	    summary = "";
	    url = "";
	    imageUrl = "";
	    entries = new ArrayList();
    }

    ItemData(ItemCatalog holder, byte unused) {
	    this(holder);
    }
}
