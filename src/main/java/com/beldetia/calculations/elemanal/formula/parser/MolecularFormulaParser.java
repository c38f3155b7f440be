/*
 * A recursive-descent reader over one Matcher whose pattern is swapped for each token; position
 * marks how much of the text has been read. parse reads dot-separated fragments, each an optional
 * coefficient followed by one group. group reads atoms until ATOM no longer matches. At each "("
 * it recurses and then requires a CLOSE. Leftover text, an empty group or an unknown symbol throws
 * InvalidFormulaException with the position.
 */
package com.beldetia.calculations.elemanal.formula.parser;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import org.openscience.cdk.config.Elements;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the text form of a {@link MolecularFormula}: {@code CuSO4.5H2O}, {@code [13C]H4}, {@code (C2H4)n}. */
public final class MolecularFormulaParser {

    // "(", or an atom with its count: [mass number, symbol, charge] or a symbol.
    private static final Pattern ATOM = Pattern.compile("\\(|(?:\\[(\\d*)([A-Z][a-z]?)([+-]\\d*)?]|([A-Z][a-z]?))(\\d*)");
    /**
     * Digits or lowercase letters, such as n; group 1 is empty when no multiplier is written.
     */
    private static final Pattern CLOSE = Pattern.compile("\\)([0-9a-z]*)");
    private static final Pattern DOT = Pattern.compile("\\.");
    /**
     * This also matches the empty string, so next(DIGITS) never returns null and a missing
     * coefficient reads as 1.
     */
    private static final Pattern DIGITS = Pattern.compile("\\d*");

    private final Matcher matcher;
    /**
     * Offset of the first character not yet read; only a successful next moves it.
     */
    private int position;

    private MolecularFormulaParser(String text) {
        this.matcher = ATOM.matcher(text);
    }

    /** @return The formula, a group for each fragment and each pair of parentheses; else InvalidFormulaException. */
    public static MolecularFormula parse(String formula) {
        MolecularFormulaParser parser = new MolecularFormulaParser(formula);
        List<FormulaFragment> fragments = new ArrayList<>();
        do {
            BigDecimal coefficient = BigDecimal.valueOf(number(parser.next(DIGITS).group(), 1));
            fragments.add(new FormulaFragment(coefficient, List.of(parser.group())));
        } while (parser.next(DOT) != null);
        // Example: in C2H6) no dot is found at ")", so position 4 is less than the length 5 and
        // this throws.
        if (parser.position < formula.length()) {
            throw parser.error("Unexpected character");
        }
        return new MolecularFormula(fragments);
    }

    private FormulaAtomGroup group() {
        ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
        List<FormulaAtomGroup> nestedGroups = new ArrayList<>();
        int start = position;
        // Stops at the first text that ATOM cannot match, such as ")", "." or the end.
        for (Matcher atom; (atom = next(ATOM)) != null; ) {
            if (atom.group().equals("(")) {
                FormulaAtomGroup inner = group();
                // Example: in (CH3 the inner group reaches the end, CLOSE fails, and Missing ')'
                // is thrown.
                if (next(CLOSE) == null) {
                    throw error("Missing ')'");
                }
                // matcher still holds the CLOSE match, so the multiplier is attached here; only
                // the caller has seen the text after ")".
                nestedGroups.add(new FormulaAtomGroup(inner.atoms(),
                        Optional.of(matcher.group(1)).filter(m -> !m.isEmpty()), inner.nestedGroups()));
                continue;
            }
            // Group 2 is a bracketed symbol and group 4 a bare one; exactly one of them is set.
            String symbol = atom.group(2) != null ? atom.group(2) : atom.group(4);
            // A symbol that CDK does not give back unchanged, such as Xx or Ph, is rejected.
            if (!Elements.ofString(symbol).symbol().equals(symbol)) {
                throw error("Unknown element " + symbol);
            }
            String charge = atom.group(3);
            // Example: [O-2] has group 3 "-2", so 2 × -1 = -2. A bare "+" counts 1, a missing
            // count gives weight 1, and a missing mass number gives 0.
            atoms.add(FormulaAtom.from(symbol, number(atom.group(1), 0), charge == null ? 0
                            : number(charge.substring(1), 1) * (charge.startsWith("-") ? -1 : 1)),
                    BigDecimal.valueOf(number(atom.group(5), 1)));
        }
        // Example: "" or "C." reads no atom for the last fragment, so position does not move and
        // this throws.
        if (position == start) {
            throw error("Formula expected");
        }
        return new FormulaAtomGroup(atoms.build(), nestedGroups);
    }

    private static int number(String digits, int none) {
        // null comes from an optional regex group that did not match, and empty from \d* matching
        // nothing; both give the default.
        return digits == null || digits.isEmpty() ? none : Integer.parseInt(digits);
    }

    private Matcher next(Pattern pattern) {
        // region restarts at position while keeping the end at the text length, and lookingAt
        // anchors there, so no characters are ever skipped.
        matcher.usePattern(pattern).region(position, matcher.regionEnd());
        if (!matcher.lookingAt()) {
            // On failure position stays put, so the caller can try another pattern at the same
            // place.
            return null;
        }
        position = matcher.end();
        return matcher;
    }

    /**
     * Returned rather than thrown, so callers write throw error(...) and the compiler sees the
     * exit.
     */
    private InvalidFormulaException error(String message) {
        return new InvalidFormulaException(message + " at position " + position);
    }
}
