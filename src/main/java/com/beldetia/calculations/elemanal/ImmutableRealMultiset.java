/*
 * A weighted multiset backed by an unmodifiable map that keeps insertion order. Instances come
 * from the Builder, which adds up the weights of equal elements and drops zero weights when it
 * builds. transform rebuilds through a fresh Builder, so elements that map to equal values merge
 * and weights that cancel disappear.
 */
package com.beldetia.calculations.elemanal;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** An immutable {@link RealMultiset}; it holds no element of weight 0. */
public record ImmutableRealMultiset<T>(Map<T, BigDecimal> asMap) implements RealMultiset<T> {

    /** @return The empty multiset. */
    public static <T> ImmutableRealMultiset<T> empty() {
        return new ImmutableRealMultiset<>(Map.of());
    }

    /** @return A new builder. */
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public <U> RealMultiset<U> transform(Function<? super T, ? extends U> function) {
        Builder<U> builder = builder();
        asMap.forEach((element, weight) -> builder.add(function.apply(element), weight));
        return builder.build();
    }

    /** Collects elements; the weights of equal elements add up. */
    public static final class Builder<T> {

        private final Map<T, BigDecimal> weights = new LinkedHashMap<>();

        /** Adds the element with weight 1. */
        public Builder<T> add(T element) {
            return add(element, BigDecimal.ONE);
        }

        /** Adds the element with the weight. */
        public Builder<T> add(T element, BigDecimal weight) {
            // Weights may be negative: 2 and then -2 for the same element sum to 0, which build
            // removes.
            weights.merge(element, weight, BigDecimal::add);
            return this;
        }

        /** Adds the elements of the multiset. */
        public Builder<T> addAll(RealMultiset<T> multiset) {
            return addAll(multiset, BigDecimal.ONE);
        }

        /** Adds the elements of the multiset, each weight times the factor. */
        public Builder<T> addAll(RealMultiset<T> multiset, BigDecimal factor) {
            // Example: {H=2, O=1} with factor 5 adds H=10 and O=5.
            multiset.asMap().forEach((element, weight) -> add(element, weight.multiply(factor)));
            return this;
        }

        /** @return The multiset of the elements added, less those of weight 0. */
        public ImmutableRealMultiset<T> build() {
            // A copy, so the builder can keep adding after build without changing a multiset it
            // already returned.
            Map<T, BigDecimal> held = new LinkedHashMap<>(weights);
            // Uses signum rather than equals, so 0 and 0.00 both count as zero; BigDecimal.equals
            // also compares scale.
            held.values().removeIf(weight -> weight.signum() == 0);
            return new ImmutableRealMultiset<>(Collections.unmodifiableMap(held));
        }
    }
}
