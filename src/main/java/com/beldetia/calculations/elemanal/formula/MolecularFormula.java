/*
 * The top of the formula tree: fragments, each with a coefficient and groups. toMultiset flattens
 * every fragment through addTo into one builder, so atoms repeated across fragments merge.
 * toString joins the fragment texts with dots.
 */
package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

/** A molecular formula: fragments joined by {@code .}, such as {@code CuO4S.5H2O}. */
public record MolecularFormula(List<FormulaFragment> fragments) {

    /** @return Each atom, weighted by its fragment's coefficient and its groups' multipliers. */
    public RealMultiset<FormulaAtom> toMultiset() {
        ImmutableRealMultiset.Builder<FormulaAtom> builder = ImmutableRealMultiset.builder();
        fragments.forEach(fragment -> fragment.groups().forEach(group -> group.addTo(builder, fragment.coefficient())));
        return builder.build();
    }

    /** @return The text form that the parser reads; fragments without atoms are left out. */
    @Override
    public String toString() {
        // A fragment whose text is empty or only digits, such as a coefficient with no atoms
        // ("2"), is dropped.
        return fragments.stream()
                .map(fragment -> (fragment.coefficient().compareTo(BigDecimal.ONE) == 0 ? "" : fragment.coefficient())
                        + fragment.groups().stream().map(FormulaAtomGroup::toString).collect(Collectors.joining()))
                .filter(text -> !text.matches("\\d*"))
                .collect(Collectors.joining("."));
    }
}
