package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;

import java.math.BigDecimal;
import java.util.Map;

/** The elemental analysis of a formula or molecule. */
public interface ElementalAnalysis {

    /** @return The formula. */
    MolecularFormula formula();

    /** @return The atoms, weighted by their counts. */
    RealMultiset<ElementalAnalysisAtom> atoms();

    /** @return The molar mass. */
    BigDecimal mass();

    /** @return The mass percent of each neutral element, isotopes and charged forms folded in. */
    Map<ChemicalElement, BigDecimal> composition();
}
