/*
 * Builds ElementalAnalysis objects either from a formula string or from a Molecule. For a
 * molecule, enumerateMultibonds first picks one enumerated structure if there are
 * position-variation bonds, then works on a clone in which only SRU and MULTIPLE sgroups stay
 * grouped. fromMolecule adds atoms that are outside any sgroup once, then walks each root sgroup
 * tree, multiplying multipliers downward, and fromMolAtom turns a single atom into element counts.
 * The formula half of the result comes from MolecularFormulas, which runs enumerateMultibonds
 * again on the already processed copy.
 */
package com.beldetia.calculations.elemanal.factory;

import beldetia.enumeration.ExpansionCounter;
import beldetia.enumeration.ExpansionException;
import beldetia.enumeration.MarkushEnumeratorFactory;
import beldetia.enumeration.MolEnumerator;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.util.ValenceFilter;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.ElementalAnalysisImpl;
import com.beldetia.calculations.elemanal.FormulaConverters;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Convenience entry point for producing {@link ElementalAnalysis} objects.
 */
@HasSpecialLicenseRule
public class ElementalAnalysisFactory {

    /**
     * No instances are made; every entry point is static.
     */
    private ElementalAnalysisFactory() {

    }

    /**
     * Create an elemental analysis for the given {@link Molecule} restricted to the atoms with the given indices.
     *
     * @param molecule       Molecule
     * @param filteredAtomIndices   Indices of atoms to include in the analysis; if empty, all atoms are included.
     * @return The elemental composition of the molecule.
     */
    public static ElementalAnalysis createAnalysis(Molecule molecule, Set<Integer> filteredAtomIndices, boolean ignorePseudoLabels) {
        // The indices are resolved against the processed copy, so they must be valid atom indices
        // of that copy; an empty set gives an empty atom set, which MoleculeWrapper reads as all
        // atoms.
        Molecule input = enumerateMultibonds(molecule);
        Set<MolAtom> filteredAtoms = filteredAtomIndices.stream()
                .map(input::getAtom)
                .collect(Collectors.toSet());
        return new ElementalAnalysisImpl(
                new CachedPeriodicTable(),
                fromMolecule(input, filteredAtoms, ignorePseudoLabels),
                MolecularFormulas.fromMolecule(input, filteredAtomIndices, ignorePseudoLabels)
        );
    }

    /**
     * Package-private so MolecularFormulas can share the same preprocessing; a null molecule fails
     * at once with NullPointerException.
     */
    static Molecule enumerateMultibonds(Molecule molecule) {
        Objects.requireNonNull(molecule);
        Molecule input;
        // Enumeration is attempted only when at least one bond is a position-variation bond.
        if (molecule.bonds().stream().anyMatch(MolBond::isPositionVariation)) {
            try {
                // If this check or the enumeration throws ExpansionException, the catch below
                // falls back to the unexpanded molecule.
                ExpansionCounter.checkPositionVariation(molecule);
                MarkushEnumeratorFactory mef = new MarkushEnumeratorFactory(2048);
                mef.setFilter(new ValenceFilter());
                MolEnumerator me = mef.createEnumerator(molecule);
                // Only the first enumerated structure is used; if the enumerator yields none, the
                // original molecule is kept.
                if (me.hasMoreElements()) {
                    input = me.nextElement();
                } else {
                    input = molecule;
                }
            } catch (ExpansionException e) {
                input = molecule;
            }
        } else {
            input = molecule;
            // The valence check runs only on this branch; enumerated structures pass through the
            // ValenceFilter set on the enumerator instead.
            input.valenceCheck();
        }
        Molecule result = input.clone();
        // Every other sgroup type is ungrouped because MoleculeWrapper.sgroupAtoms accepts only
        // SRU and MULTIPLE and throws UnsupportedOperationException for anything else.
        result.ungroupSgroups(EnumSet.complementOf(EnumSet.of(SgroupType.SRU, SgroupType.MULTIPLE)));
        return result;
    }

    /**
     * Create an elemental analysis of the given {@link Molecule}.
     *
     * @param molecule       Molecule
     * @return The elemental composition of the given molecule.
     */
    public static ElementalAnalysis createAnalysis(Molecule molecule, boolean ignorePseudoLabels) {
        return createAnalysis(molecule, Collections.emptySet(), ignorePseudoLabels);
    }

    /**
     * Create an elemental analysis of the given {@link Molecule}.
     *
     * @param molecule       Molecule
     * @return The elemental composition of the given molecule.
     */
    public static ElementalAnalysis createAnalysis(Molecule molecule) {
        // Pseudo atoms are not ignored here, so their alias text is parsed as a formula.
        return createAnalysis(molecule, Collections.emptySet(), false);
    }

    /**
     * Create an elemental analysis for the given molecular formula.
     *
     * @param formula The molecular formula.
     * @return The elemental analysis of the given formula.
     */
    public static ElementalAnalysis createAnalysis(String formula) {
        // The same table instance converts the formula atoms and is handed to the result.
        PeriodicTable periodicTable = new CachedPeriodicTable();
        // A formula that cannot be parsed raises InvalidFormulaException, which is not caught
        // here.
        MolecularFormula molecularFormula = MolecularFormulaParser.parse(formula);
        return new ElementalAnalysisImpl(
                periodicTable,
                molecularFormula.toMultiset()
                        .transform(FormulaConverters.formulaAtomToAtom(periodicTable)),
                molecularFormula
        );
    }

    private static RealMultiset<ElementalAnalysisAtom> fromMolecule(Molecule molecule, Set<MolAtom> filteredAtoms, boolean ignorePseudoLabels) {
        MoleculeWrapper moleculeWrapper = new MoleculeWrapper(molecule, filteredAtoms);
        ImmutableRealMultiset.Builder<ElementalAnalysisAtom> builder = ImmutableRealMultiset.builder();

        // Atoms inside any sgroup are skipped here because the sgroup walk below adds them with
        // their multiplier; counting them here too would add them twice.
        moleculeWrapper.filteredAtoms().stream()
                .filter(atom -> moleculeWrapper.findSgroupOf(atom).isEmpty())
                .forEach(atom -> builder.addAll(fromMolAtom(atom, moleculeWrapper, ignorePseudoLabels)));

        // Each root sgroup starts from a multiplier of 1.
        Arrays.stream(molecule.getRootSgroups()).forEach(sgroup -> {
            addSgroupAtomsToBuilder(moleculeWrapper, sgroup, BigDecimal.ONE, builder, ignorePseudoLabels);
        });
        return builder.build();
    }

    private static void addSgroupAtomsToBuilder(
            MoleculeWrapper wrapper,
            Sgroup sgroup,
            BigDecimal multiplier,
            ImmutableRealMultiset.Builder<ElementalAnalysisAtom> builder,
            boolean ignorePseudoLabels
    ) {
        // Multipliers accumulate along the tree: a MULTIPLE group with multiplier 3 containing an
        // SRU with subscript "2" weights the SRU's atoms by 1 × 3 × 2 = 6, using DECIMAL64
        // rounding.
        BigDecimal groupMultiplier = BigDecimal.valueOf(MoleculeWrapper.sgroupMultiplierAsInt(sgroup))
                .multiply(multiplier, MathContext.DECIMAL64);
        // sgroupAtoms returns only atoms whose own sgroup is this one, so atoms of child groups
        // are counted once, by the recursion below with their larger multiplier.
        wrapper.sgroupAtoms(sgroup).stream()
                .map(a -> fromMolAtom(a, wrapper, ignorePseudoLabels))
                .forEach(elements -> builder.addAll(elements, groupMultiplier));

        for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
            addSgroupAtomsToBuilder(wrapper, sgroup.getChildSgroup(i), groupMultiplier, builder, ignorePseudoLabels);
        }
    }

    private static RealMultiset<ElementalAnalysisAtom> fromMolAtom(MolAtom atom, MoleculeWrapper moleculeWrapper, boolean ignorePseudoLabels) {
        PeriodicTable periodicTable = new CachedPeriodicTable();
        // With ignorePseudoLabels a pseudo atom contributes nothing.
        if (ignorePseudoLabels && atom.isPseudo()) {
            return ImmutableRealMultiset.empty();
        }
        if (!ignorePseudoLabels && atom.isPseudo()) {
            // Otherwise the alias text is parsed as a formula and its atoms replace the pseudo
            // atom; an unparseable alias contributes nothing, and no implicit hydrogens or bond
            // radicals are added for pseudo atoms.
            try {
                return MolecularFormulaParser.parse(atom.getAliasstr())
                        .toMultiset()
                        .transform(FormulaConverters.formulaAtomToAtom(periodicTable));
            } catch(InvalidFormulaException ife) {
                return ImmutableRealMultiset.empty();
            }
        }
        ImmutableRealMultiset.Builder<ElementalAnalysisAtom> builder = ImmutableRealMultiset.builder();
        // A mass number of 0 selects the plain element; any other value selects that isotope.
        ChemicalElement element = atom.getMassno() == 0
                ? periodicTable.getElement(atom.getAtno(), atom.getCharge())
                : periodicTable.getIsotope(atom.getAtno(), atom.getMassno(), atom.getCharge());
        // Bonds leading to atoms outside the filter are counted as radical electrons, e.g. one
        // existing radical plus a cut bond worth 1 electron gives 2; with no filter every atom
        // passes, so the sum is 0.
        int radicalFromBondsToUnfilteredAtoms = atom.bonds().stream()
                .filter(b -> ! moleculeWrapper.isFilteredAtom(b.getOtherAtom(atom)))
                .map(MolBond::getBondType)
                .mapToInt(BondType::getBasicElectronCount)
                .sum();
        builder.add(new ElementalAnalysisAtom(element, atom.getRadicalCount() + radicalFromBondsToUnfilteredAtoms));
        // Implicit hydrogens are added as neutral hydrogen with the implicit count as
        // multiplicity.
        if (atom.getImplicitHcount() > 0) {
            builder.add(new ElementalAnalysisAtom(periodicTable.getElement(1, 0)), BigDecimal.valueOf(atom.getImplicitHcount()));
        }
        return builder.build();
    }

}
