/*
 * One parenthesised level of a formula: its atoms, an optional multiplier and its child groups.
 * addTo flattens the tree into a builder, multiplying each level's counts by every enclosing
 * multiplier and by the fragment coefficient. toString writes the level back in Hill order, with
 * the children in parentheses.
 */
package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/** A group of a formula: its atoms, and nested groups with their multipliers ("2", "n"). */
public record FormulaAtomGroup(
        RealMultiset<FormulaAtom> atoms,
        Optional<String> multiplier,
        List<FormulaAtomGroup> nestedGroups
) {

    /** A group with no multiplier. */
    public FormulaAtomGroup(RealMultiset<FormulaAtom> atoms, List<FormulaAtomGroup> nestedGroups) {
        this(atoms, Optional.empty(), nestedGroups);
    }

    /**
     * Example: Cu(SO4)2.5H2O adds Cu×1, then the child with total 1×2 adds S=2 and O=8. Fragment 5
     * adds H=10 and O=5, so O reaches 13.
     */
    void addTo(ImmutableRealMultiset.Builder<FormulaAtom> builder, BigDecimal factor) {
        // A multiplier that is not all digits, such as "n", counts 1.
        BigDecimal total = factor.multiply(
                multiplier.filter(m -> m.matches("[0-9]+")).map(BigDecimal::new).orElse(BigDecimal.ONE));
        builder.addAll(atoms, total);
        nestedGroups.forEach(group -> group.addTo(builder, total));
    }

    /** @return The atoms in Hill order, then each nested group that holds atoms, in parentheses. */
    @Override
    public String toString() {
        // Example: {O, H=6, C=2} sorts by the keys 0C, 0H, 1O into C2H6O. A count of 1 is omitted,
        // and toPlainString avoids exponent notation.
        boolean carbon = atoms.asMap().keySet().stream().anyMatch(atom -> atom.symbol().equals("C"));
        // With carbon: C, then H, then the rest by symbol; without: all by symbol.
        return atoms.asMap().entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(
                        atom -> (carbon && "CH".contains(atom.symbol()) ? "0" : "1") + atom.symbol())))
                .map(e -> e.getKey() + (e.getValue().compareTo(BigDecimal.ONE) == 0 ? "" : e.getValue().toPlainString()))
                .collect(Collectors.joining())
                + nestedGroups.stream()
                .map(group -> "(" + group + ")" + group.multiplier().orElse(""))
                .filter(text -> !text.startsWith("()"))
                .collect(Collectors.joining());
    }
}
