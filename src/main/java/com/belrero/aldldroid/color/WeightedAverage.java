package com.belrero.aldldroid.color;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A collection of weighted values which can compute their weighted average.
 */
public class WeightedAverage {

    private final List<WeightedValue> values = new ArrayList<>();

    WeightedAverage(Collection<WeightedValue> values, AccessMarker marker) {
        super();

        this.values.addAll(values);
    }

    /**
     * @return a new {@code Builder} instance to build {@code WeightedAverage} instances
     */
    public static WeightedAverageBuilder builder () {
        return new WeightedAverageBuilder(null);
    }

    /**
     * Computes the weighted average of the values in this instance.
     *
     * @return the computed weighted average
     */
    public BigDecimal compute () {
        // Each weight is divided by the total, so weights need not sum to 1. Example: values 10
        // and 20 with weights 1 and 3 give 10*0.25 + 20*0.75 = 17.5.
        BigDecimal weightsSum = new BigDecimal(0, MathContext.DECIMAL64);

        for (WeightedValue weightedValue : values) {
            weightsSum = weightsSum.add(weightedValue.getWeight(), MathContext.DECIMAL64);
        }

        BigDecimal result = new BigDecimal(0, MathContext.DECIMAL64);

        // With no values, or a zero or negative total weight, this returns 0 instead of dividing.
        if (weightsSum.compareTo(BigDecimal.ZERO) > 0) {
            for (WeightedValue weightedValue : values) {
                // DECIMAL64 keeps 16 significant digits, so a share such as 1/3 is rounded.
                final BigDecimal normal = weightedValue.getWeight().divide(weightsSum, MathContext.DECIMAL64);
                result = result.add(weightedValue.getValue().multiply(normal, MathContext.DECIMAL64));
            }
        }

        return result;
    }
}
