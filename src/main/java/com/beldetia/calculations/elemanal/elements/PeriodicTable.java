package com.beldetia.calculations.elemanal.elements;

/** Looks up elements and isotopes. */
public interface PeriodicTable {

    /** @return The element with its standard atomic weight. */
    ChemicalElement getElement(int atomicNumber, int charge);

    /** @return The isotope with its exact mass; mass number 0 gives the element. */
    ChemicalElement getIsotope(int atomicNumber, int massNumber, int charge);

    /** @return The atomic number of the element with this symbol. */
    int getAtomicNumber(String symbol);
}
