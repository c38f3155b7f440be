package com.beldetia.calculations.elemanal.factory;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;
import com.beldetia.common.annotations.PublicApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Convenience entry point for producing {@link MolecularFormula} objects.
 */
@PublicApi
@HasSpecialLicenseRule
public class MolecularFormulas {

	private MolecularFormulas() {

	}

	/**
	 * Parse the given molecular formula and return the {@link MolecularFormula} object.
	 *
	 * @param formula Molecular formula.
	 * @return The MolecularFormula object representing the given formula.
	 * @throws InvalidFormulaException if the formula cannot be parsed.
	 */
	public static MolecularFormula fromFormula(String formula) {
		return MolecularFormulaParser.parse(formula);
	}

	/**
	 * Create a molecular formula of the given {@link Molecule} restricted to the atoms with the given indices.
	 *
	 * @param molecule            Molecule
	 * @param filteredAtomIndices Indices of atoms to include in the formula; if empty, all atoms are included.
	 * @return The molecular formula of the molecule.
	 */
	public static MolecularFormula fromMolecule(Molecule molecule, Set<Integer> filteredAtomIndices, boolean ignorePseudoLabels) {
		// Uses the same preprocessing as ElementalAnalysisFactory, so the formula and the analysis
		// describe the same structure.
		Molecule input = ElementalAnalysisFactory.enumerateMultibonds(molecule);
		Set<MolAtom> filteredAtoms = filteredAtomIndices.stream().map(input::getAtom).collect(Collectors.toSet());
		// Each disconnected fragment becomes its own formula fragment with coefficient 1.
		return new MolecularFormula(
				Arrays.stream(input.convertToFrags())
						.map(mol -> new FormulaFragment(
										BigDecimal.ONE,
										List.of(toFormulaAtomGroup(mol, filteredAtoms, ignorePseudoLabels))
								)
						)
						.collect(Collectors.toList())
		);
	}

	/**
	 * Create a molecular formula of the given {@link Molecule}.
	 *
	 * @param molecule       Molecule
	 * @return The molecular formula of the molecule.
	 */
	public static MolecularFormula fromMolecule(Molecule molecule, boolean ignorePseudoLabels) {
		return fromMolecule(molecule, Collections.emptySet(), ignorePseudoLabels);
	}

	/**
	 * Create a molecular formula of the given {@link Molecule}.
	 *
	 * @param molecule       Molecule
	 * @return The molecular formula of the molecule.
	 */
	public static MolecularFormula fromMolecule(Molecule molecule) {
		return fromMolecule(molecule, Collections.emptySet(), false);
	}

	/**
	 * Get the elemental analysis of the given formula.
	 *
	 * @param formula The chemical formula to analyse.
	 * @return The elemental composition of the given formula.
	 */
	public static ElementalAnalysis createAnalysis(String formula) {
		return ElementalAnalysisFactory.createAnalysis(formula);
	}

	private static FormulaAtomGroup toFormulaAtomGroup(Molecule molecule, Set<MolAtom> filteredAtoms, boolean ignorePseudoLabels) {
		MoleculeWrapper moleculeWrapper = new MoleculeWrapper(molecule, filteredAtoms);

		ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
		// Atoms in an Sgroup are left to the Sgroup groups built below, so none is counted twice.
		// Star atoms carry no element and are dropped.
		moleculeWrapper.filteredAtoms().stream()
				.filter(atom -> moleculeWrapper.findSgroupOf(atom).isEmpty())
				.filter(atom -> ! atom.getSymbol().equals("*")) // Exclude star atoms
				.forEach(atom -> atoms.addAll(toFormulaAtoms(atom, ignorePseudoLabels)));
		List<FormulaAtomGroup> nestedGroups = Arrays.stream(molecule.getRootSgroups())
				.map(sgroup -> sgroupToAtomGroup(moleculeWrapper, sgroup, ignorePseudoLabels))
				.collect(Collectors.toList());

		return new FormulaAtomGroup(atoms.build(), nestedGroups);
	}

	/**
	 * Builds one group per Sgroup, with child Sgroups nested inside it. The multiplier is kept as
	 * text, so a repeating unit with subscript "n" keeps "n".
	 */
	private static FormulaAtomGroup sgroupToAtomGroup(MoleculeWrapper wrapper, Sgroup sgroup, boolean ignorePseudoLabels) {
		ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
		wrapper.sgroupAtoms(sgroup).stream()
				.filter(atom -> ! atom.getSymbol().equals("*")) // Exclude star atoms
				.map(a -> toFormulaAtoms(a, ignorePseudoLabels))
				.forEach(atoms::addAll);
		List<FormulaAtomGroup> nestedGroups = new ArrayList<>();
		for (int i=0; i<sgroup.getChildSgroupCount(); i++) {
			nestedGroups.add(sgroupToAtomGroup(wrapper, sgroup.getChildSgroup(i), ignorePseudoLabels));
		}
		return new FormulaAtomGroup(atoms.build(), MoleculeWrapper.sgroupMultiplier(sgroup), nestedGroups);
	}

	/**
	 * With labels ignored, a pseudo atom yields an empty multiset. Otherwise its alias is parsed
	 * as a formula, and an unparsable alias also yields an empty multiset.
	 */
	private static RealMultiset<FormulaAtom> toFormulaAtoms(MolAtom atom, boolean ignorePseudoLabels) {
		if (ignorePseudoLabels && atom.isPseudo()) {
			return ImmutableRealMultiset.<FormulaAtom>builder().build();
		}
		if (!ignorePseudoLabels && atom.isPseudo()) {
			try {
				return MolecularFormulaParser.parse(atom.getAliasstr()).toMultiset();
			} catch (InvalidFormulaException ife) {
				return ImmutableRealMultiset.<FormulaAtom>builder().build();
			}
		}
		ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
		atoms.add(atom.getMassno() == 0
				? FormulaAtom.from(atom.getSymbol(), atom.getCharge())
				: FormulaAtom.from(atom.getSymbol(), atom.getMassno(), atom.getCharge())
		);
		// The hydrogen entry is added even when the implicit count is 0, with weight 0.
		// ElementalAnalysisFactory skips that case.
		atoms.add(FormulaAtom.HYDROGEN, BigDecimal.valueOf(atom.getImplicitHcount()));
		return atoms.build();

	}
}
