package com.belrero.aldldroid.color;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder for {@code WeightedAverage} instances
 */
public final class WeightedAverageBuilder {

    private final List<WeightedValue> values = new ArrayList<>();

    private WeightedAverageBuilder() {
        super();
    }

    /**
     * Entry point for WeightedAverage.builder(). The marker is ignored and may be null.
     */
    WeightedAverageBuilder(AccessMarker marker) {
    }

    /**
     * Adds a new value and its weight to this builder
     *
     * @param value  The value to add
     * @param weight The weight given to this value
     *
     * @return this instance
     */
    public WeightedAverageBuilder addValue (Number value, Number weight) {
        // Values are parsed from toString, so a double 0.1 becomes exactly 0.1 rather than its
        // binary expansion. NaN or Infinity makes BigDecimal throw NumberFormatException.
        values.add(new WeightedValue(new BigDecimal(value.toString()), new BigDecimal(weight.toString()), null));
        return this;
    }

    /**
     * @return a new, built {@code WeightedAverage} instance
     */
    public WeightedAverage build () {
        // The average copies the current values, so later addValue calls do not change an average
        // that is already built.
        return new WeightedAverage(values, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString () {
        return "WeightedAverage.Builder{" +
                "values=" + values +
                '}';
    }
}
