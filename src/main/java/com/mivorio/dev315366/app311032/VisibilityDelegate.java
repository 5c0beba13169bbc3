/*
 * VisibilityCondition that forwards isMet to the owning ShareActionProvider's visibilityCondition,
 * and reports false when none is set; the byte constructor ignores its argument.
 */
package com.mivorio.dev315366.app311032;

final class VisibilityDelegate implements VisibilityCondition {
    /**
     * The parent provider instance.
     */
    final ShareActionProvider provider;

    private VisibilityDelegate(ShareActionProvider provider) {
        this.provider = provider;
    }

    VisibilityDelegate(ShareActionProvider provider, byte b) {
        this(provider);
    }

    @Override
	public final boolean isMet() {
        return provider.visibilityCondition != null ? provider.visibilityCondition.isMet() : false;
    }
}
