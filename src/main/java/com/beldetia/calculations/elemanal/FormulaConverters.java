/*
 * Maps parsed formula atoms to table entries for analysis.
 */
package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;

import java.util.function.Function;

/** Conversions of formula atoms. */
public final class FormulaConverters {

    private FormulaConverters() {

    }

    /** @return A function giving an atom's element, or its isotope when it has a mass number. */
    public static Function<FormulaAtom, ElementalAnalysisAtom> formulaAtomToAtom(PeriodicTable periodicTable) {
        // Example: [13C] becomes getIsotope(6, 13, 0) with its exact mass, and plain C becomes (6,
        // 0, 0), the element. The one-argument constructor sets no radicals.
        return atom -> new ElementalAnalysisAtom(
                periodicTable.getIsotope(periodicTable.getAtomicNumber(atom.symbol()), atom.massNumber(), atom.charge()));
    }
}
