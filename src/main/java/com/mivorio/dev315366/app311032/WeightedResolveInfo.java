/*
 * Pairs a resolved activity with a float weight. Ordering, equality and hashing depend only on
 * that weight, so two records for different activities with the same weight are equal. compareTo
 * puts heavier records first, and toString prints the exact binary value of the weight.
 */
package com.mivorio.dev315366.app311032;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Activity resolution record.
 */
public final class WeightedResolveInfo implements Comparable
{
    /**
     * The resolveInfo of the resolved activity.
     */
	public final ResolveInfo resolveInfo;
    /**
     * Weight of the activity. Useful for sorting.
     */
	public float weight;

    /**
     * The constructor sets only the owner and resolveInfo, so the weight starts at the default
     * 0.0.
     */
    public WeightedResolveInfo(final ActivityChooserModel activitychoosermodel, final ResolveInfo resolveinfo)
    {
        owner = activitychoosermodel;
        resolveInfo = resolveinfo;
    }

	/**
	 * Subtracts this record's weight bits from the other's. For non-negative weights the bits grow
	 * with the value, so comparing 2.0 against 1.0 gives a negative result and 2.0 sorts first.
	 */
	@Override
    public final int compareTo(final Object obj)
    {
        return Float.floatToIntBits(((WeightedResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)obj;
        // Only the weight bits are compared, so NaN equals NaN, 0.0 differs from -0.0, and
        // resolveInfo plays no part.
        return Float.floatToIntBits(weight) == Float.floatToIntBits(weightedresolveinfo.weight);
    }

    @Override
    public final int hashCode()
    {
        // Built from the weight bits alone, which keeps it consistent with equals.
        return 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal shows the float's exact value; for example, 0.1f prints as
        // 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    /**
     * Model given to the constructor; it is set once and never changed here.
     */
    final ActivityChooserModel owner;
}
