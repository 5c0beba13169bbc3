package com.mivorio.dev315366.app311032;

/**
 * Placeholder network: like NullAdNetwork, it is never usable.
 */
public final class AdNetworkNine extends NullAdNetwork {
}
