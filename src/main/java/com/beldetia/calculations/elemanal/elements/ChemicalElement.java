package com.beldetia.calculations.elemanal.elements;

import java.math.BigDecimal;

/** An element (mass number 0, standard atomic weight), isotope (exact mass) or charged form. */
public record ChemicalElement(int atomicNumber, String symbol, int massNumber, int charge, BigDecimal mass) {
}
