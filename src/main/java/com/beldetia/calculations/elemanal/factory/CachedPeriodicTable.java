/*
 * Answers element and isotope lookups from CDK's Elements and Isotopes data. Each (atomic number,
 * mass number, charge) triple is memoised in one static concurrent map that all instances share.
 * getElement is getIsotope with mass number 0, which takes CDK's natural mass; any other mass
 * number takes the isotope's exact mass.
 */
package com.beldetia.calculations.elemanal.factory;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.config.Isotopes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Periodic table with CDK's data. One is made for every atom, so all share one cache. */
class CachedPeriodicTable implements PeriodicTable {

    /**
     * List.of keys compare by value, so equal triples hit one entry. The charge is stored in the
     * result but never changes the mass.
     */
    private static final Map<List<Integer>, ChemicalElement> CACHE = new ConcurrentHashMap<>();

    @Override
    public ChemicalElement getElement(int atomicNumber, int charge) {
        return getIsotope(atomicNumber, 0, charge);
    }

    @Override
    public ChemicalElement getIsotope(int atomicNumber, int massNumber, int charge) {
        return CACHE.computeIfAbsent(List.of(atomicNumber, massNumber, charge), key -> {
            try {
                String symbol = Elements.ofNumber(atomicNumber).symbol();
                var isotope = Isotopes.getInstance().getIsotope(symbol, massNumber);
                // Example: (6, 13, 0) gives the exact mass of carbon 13. A mass number that CDK
                // lacks gives a null isotope and so a mass of 0, which the check below rejects.
                double mass = massNumber == 0 ? Isotopes.getInstance().getNaturalMass(atomicNumber)
                        : isotope == null ? 0 : isotope.getExactMass();
                // CDK gives 0 or NaN for what it doesn't know.
                if (symbol.isEmpty() || !(mass > 0)) {
                    // computeIfAbsent records nothing when the function throws, so a failed lookup
                    // is tried again on the next call.
                    throw new IllegalArgumentException("Unknown element " + atomicNumber + "/" + massNumber);
                }
                return new ChemicalElement(atomicNumber, symbol, massNumber, charge, BigDecimal.valueOf(mass));
            } catch (IOException e) {
                // Isotopes.getInstance declares IOException; wrapping it lets the error leave the
                // lambda.
                throw new UncheckedIOException(e);
            }
        });
    }

    @Override
    public int getAtomicNumber(String symbol) {
        return Elements.ofString(symbol).number();
    }
}
