/*
 * Pairs a table entry with a radical count; both take part in equality.
 */
package com.beldetia.calculations.elemanal.elements;

/** An element with a radical count. */
public record ElementalAnalysisAtom(ChemicalElement element, int radicalCount) {

    /** An atom with no radicals. */
    public ElementalAnalysisAtom(ChemicalElement element) {
        this(element, 0);
    }
}
