package com.beldetia.calculations.elemanal.formula;

import java.math.BigDecimal;
import java.util.List;

/** A fragment of a formula, such as the {@code 5H2O} of {@code CuSO4.5H2O}. */
public record FormulaFragment(BigDecimal coefficient, List<FormulaAtomGroup> groups) {
}
