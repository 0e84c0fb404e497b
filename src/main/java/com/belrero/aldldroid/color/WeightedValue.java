package com.belrero.aldldroid.color;

import java.math.BigDecimal;

/**
 * Immutable value and its weight
 */
public final class WeightedValue {

    /**
     * Both fields are final and BigDecimal is immutable, so an instance never changes after
     * construction.
     */
    private final BigDecimal value;
    private final BigDecimal weight;

    /**
     * The marker is ignored. Null value or weight is not checked here.
     */
    WeightedValue(BigDecimal value, BigDecimal weight, AccessMarker marker) {
        super();

        this.value = value;
        this.weight = weight;
    }

    /**
     * @return The value for this instance
     */
    public BigDecimal getValue () {
        return value;
    }

    /**
     * @return The weight for this instance
     */
    public BigDecimal getWeight () {
        return weight;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString () {
        return "WeightedValue{" +
                "value=" + value +
                ", weight=" + weight +
                '}';
    }
}
