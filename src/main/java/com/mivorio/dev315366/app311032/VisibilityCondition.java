package com.mivorio.dev315366.app311032;

/**
 * Delegates the decision of whether the provider should show any items,
 * by checking whether this condition is met.
 */
public interface VisibilityCondition {
	/**
	 * Returns true if the condition has been met.
	 */
	public boolean isMet();
}
