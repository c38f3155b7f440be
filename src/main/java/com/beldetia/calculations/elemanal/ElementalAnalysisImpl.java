/*
 * Computes the molar mass and the mass percentages from a weighted multiset of atoms. mass sums
 * weight times each atom's own table mass, so isotopes count with their exact masses. composition
 * divides each atom's share by that total. It then merges the shares under the neutral element
 * that the table gives for the atomic number.
 */
package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.LinkedHashMap;
import java.util.Map;

/** The {@link ElementalAnalysis} of the atoms; the table gives their neutral elements. */
public record ElementalAnalysisImpl(
        PeriodicTable periodicTable,
        RealMultiset<ElementalAnalysisAtom> atoms,
        MolecularFormula formula
) implements ElementalAnalysis {

    @Override
    public BigDecimal mass() {
        // An empty multiset gives ZERO.
        return atoms.asMap().entrySet().stream()
                .map(e -> e.getValue().multiply(e.getKey().element().mass()))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public Map<ChemicalElement, BigDecimal> composition() {
        // Read once here, because mass() sums the map again on every call.
        BigDecimal mass = mass();
        Map<ChemicalElement, BigDecimal> percents = new LinkedHashMap<>();
        // Isotope and charged entries with one atomic number share the key getElement(z, 0), so
        // their percents add. DECIMAL64 limits the quotient to 16 digits; a quotient that never
        // ends, such as one third, would throw without a MathContext. Example: C2H6O with carbon
        // near 12.01 gives 2 × 12.01 × 100 / 46.07 ≈ 52.14 for C.
        atoms.asMap().forEach((atom, weight) -> percents.merge(
                periodicTable.getElement(atom.element().atomicNumber(), 0),
                weight.multiply(atom.element().mass()).scaleByPowerOfTen(2).divide(mass, MathContext.DECIMAL64),
                BigDecimal::add));
        return percents;
    }
}
