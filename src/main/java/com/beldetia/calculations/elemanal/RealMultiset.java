package com.beldetia.calculations.elemanal;

import java.math.BigDecimal;
import java.util.Map;
import java.util.function.Function;

/** A multiset whose elements carry {@link BigDecimal} weights. */
public interface RealMultiset<T> {

    /** @return The elements with their weights, read-only, in the order first added. */
    Map<T, BigDecimal> asMap();

    /** Maps each element; the weights of those that map to equal values add up. */
    <U> RealMultiset<U> transform(Function<? super T, ? extends U> function);
}
