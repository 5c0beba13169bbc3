/*
 * Holds an immutable record of an Android component, a long time value and a float weight,
 * compared by value over all three fields. The string constructor parses a flattened component
 * name and hands the result to the main constructor. equals and hashCode read the same three
 * fields in the same way, so two records that are equal always hash alike.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeRecord {
    public ComponentTimeRecord(final ComponentName component, final long time, final float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * ComponentName.unflattenFromString returns null for text it cannot parse, so the component
     * may be null, and equals and hashCode both handle that case.
     */
    public ComponentTimeRecord(final String flatComponentName, final long time, final float weight) {
        this(ComponentName.unflattenFromString(flatComponentName), time, weight);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean eq;
        if (this == o) {
            eq = true;
        }
        else if (o == null) {
            eq = false;
        }
        else if (getClass() != o.getClass()) {
            eq = false;
        }
        else {
            final ComponentTimeRecord other = (ComponentTimeRecord)o;
            if (component == null) {
                if (other.component != null) {
                    return false;
                }
            } else if (!component.equals(other.component)) {
                return false;
            }
            if (time != other.time) {
                eq = false;
            }
            else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
                eq = false;
            }
            else {
                eq = true;
            }
        }
        return eq;
    }

    @Override
    public final int hashCode() {
        int hash;
        if (component == null) {
            hash = 0;
        }
        else
        {
            hash = component.hashCode();
        }
        // Worked example: a null component, time 0 and weight 0.0f give ((0 + 31) * 31 + 0) * 31 +
        // 0 = 29791.
        hash += 31;
        return (hash * 31 + ((int)(time ^ time >>> 32))) * 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(component);
        builder.append("; time:").append(time);
        // The BigDecimal prints the exact binary value of the float, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }

    public final ComponentName component;
    public final long time;
    public final float weight;
}
