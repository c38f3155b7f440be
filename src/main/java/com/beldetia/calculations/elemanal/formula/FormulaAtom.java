/*
 * Value type for one atom token of a formula. Equality covers symbol, mass number and charge, so
 * [13C] and C stay separate multiset keys. toString writes the token back in the parser's syntax.
 */
package com.beldetia.calculations.elemanal.formula;

/** An atom of a formula; a mass number of 0 means none is given. */
public record FormulaAtom(String symbol, int massNumber, int charge) {

    /** A neutral hydrogen atom. */
    public static final FormulaAtom HYDROGEN = from("H", 0);

    /** @return The atom with no mass number. */
    public static FormulaAtom from(String symbol, int charge) {
        return new FormulaAtom(symbol, 0, charge);
    }

    /** @return The atom of an isotope. */
    public static FormulaAtom from(String symbol, int massNumber, int charge) {
        return new FormulaAtom(symbol, massNumber, charge);
    }

    /** @return The symbol, in brackets with a mass number or charge: {@code [13C]}. */
    @Override
    public String toString() {
        if (massNumber == 0 && charge == 0) {
            return symbol;
        }
        // Example: O with charge -2 gives [O-2], N with charge 1 gives [N+], and mass number 13
        // gives [13C].
        return "[" + (massNumber == 0 ? "" : massNumber) + symbol + (charge > 0 ? "+" : charge < 0 ? "-" : "")
                + (Math.abs(charge) > 1 ? Math.abs(charge) : "") + "]";
    }
}
