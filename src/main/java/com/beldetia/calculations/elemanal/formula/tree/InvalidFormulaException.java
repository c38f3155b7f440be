/*
 * Unchecked, so callers of parse need no throws clause; the message carries the position.
 */
package com.beldetia.calculations.elemanal.formula.tree;

/** Thrown for a text that is no molecular formula. */
public class InvalidFormulaException extends RuntimeException {

    /** @param message What is wrong, and where. */
    public InvalidFormulaException(String message) {
        super(message);
    }
}
