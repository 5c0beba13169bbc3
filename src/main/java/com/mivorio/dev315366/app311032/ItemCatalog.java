package com.mivorio.dev315366.app311032;

/**
 * Owner of ItemData entries.
 */
final class ItemCatalog {
}
