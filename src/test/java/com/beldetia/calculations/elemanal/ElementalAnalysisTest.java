/*
 * Runs the factory end to end and compares the results through their text, with the mass rounded
 * half-up to two decimals. The cases cover formula text, pseudo atoms, selections that leave
 * radicals, Sgroup multipliers, position-variation bonds and parser round trips.
 */
package com.beldetia.calculations.elemanal;

import beldetia.struc.*;
import beldetia.struc.sgroup.*;

import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import org.junit.jupiter.api.Test;

import java.math.RoundingMode;
import java.util.List;
import java.util.Set;

import static com.beldetia.calculations.elemanal.factory.ElementalAnalysisFactory.createAnalysis;
import static com.beldetia.calculations.elemanal.factory.MolecularFormulas.*;
import static org.junit.jupiter.api.Assertions.*;

class ElementalAnalysisTest {

    /** Adds the atoms, each bonded to the one before. */
    private static Molecule chain(Molecule molecule, MolAtom... atoms) {
        for (int i = 0; i < atoms.length; i++) {
            molecule.add(atoms[i]);
            if (i > 0) {
                molecule.add(new MolBond(atoms[i - 1], atoms[i], BondType.SINGLE));
            }
        }
        return molecule;
    }

    private static String text(ElementalAnalysis analysis) {
        // Rounding keeps the comparison independent of CDK's full precision.
        return analysis.formula() + " " + analysis.mass().setScale(2, RoundingMode.HALF_UP);
    }

    @Test
    void analysesFormulaText() {
        ElementalAnalysis analysis = createAnalysis("C2H6O");
        // Percents follow first-seen atom order C, H, O. Example: H is 6 × 1.008 × 100 / 46.07 ≈
        // 13.13.
        assertEquals("C2H6O 46.07 [52.14, 13.13, 34.73]", text(analysis) + " "
                + analysis.composition().values().stream().map(p -> p.setScale(2, RoundingMode.HALF_UP)).toList());
        // Q is no element symbol, so parsing fails.
        assertThrows(InvalidFormulaException.class, () -> createAnalysis("C2H6Q"));
        // Isotopes and charged forms fold into their element.
        assertEquals(3, createAnalysis("CH4.[13C]H3[O-]").composition().size());
    }

    @Test
    void readsFormulaText() {
        // CH3CH2OH merges into C2H6O. With no carbon, SO4 sorts as O4S. (SO4)2 doubles S and O.
        assertEquals("C2H6O (C2H4)n CuO4S.5H2O {Cu=1, S=2, O=13, H=10}", fromFormula("CH3CH2OH") + " "
                + fromFormula("(C2H4)n") + " " + fromFormula("CuSO4.5H2O") + " " + fromFormula("Cu(SO4)2.5H2O").toMultiset().asMap());
    }

    @Test
    void analysesMolecule() {
        Molecule molecule = chain(new Molecule(), new MolAtom(6), new MolAtom(7), new MolAtom("CH3"), new MolAtom("Ph"));
        molecule.getAtom(0).setMassno(13);
        // Atom 0 becomes carbon 13 and atom 1 becomes N+.
        molecule.getAtom(1).setCharge(1);
        // A pseudo atom counts as its label read as a formula, or as nothing.
        assertEquals("[13C]CH8[N+] 47.08", text(createAnalysis(molecule)));
        // Here the CH3 label adds no atoms, so the 5 H are 3 on the carbon 13 and 2 on N+, whose
        // charge raises its valence to 4.
        assertEquals("[13C]H5[N+] 32.05", text(createAnalysis(molecule, true)));
    }

    @Test
    void analysesSelectedAtoms() {
        Molecule ethanol = chain(new Molecule(), new MolAtom(6), new MolAtom(6), new MolAtom(8));
        // Of the 5 H expected, 3 are on the end carbon and 2 on the other, which keeps one bond
        // and gains the radical.
        ElementalAnalysis analysis = createAnalysis(ethanol, Set.of(0, 1), false);
        // The carbon bonded to the oxygen left out gains a radical.
        assertEquals("C2H5 [0, 0, 1]", analysis.formula() + " "
                + analysis.atoms().asMap().keySet().stream().map(ElementalAnalysisAtom::radicalCount).toList());
        ethanol.addSgroup(new RepeatingUnitSgroup("n", ethanol.getAtom(1)));
        assertEquals("CH3 15.03", text(createAnalysis(ethanol, Set.of(0), false)));
    }

    @Test
    void formulaOfMoleculeHasAFragmentForEachPart() {
        // The second chain call bonds nothing to O, its first atom, so O stands alone as a second
        // part and becomes H2O.
        Molecule molecule = chain(chain(new Molecule(), new MolAtom("*"), new MolAtom(6), new MolAtom("*")), new MolAtom(8));
        molecule.addSgroup(new RepeatingUnitSgroup("n", molecule.getAtom(1)));
        assertEquals("(CH2)n.H2O", fromMolecule(molecule).toString());
        assertEquals("(CH2)n.H2O 32.04", text(createAnalysis(molecule)));
    }

    @Test
    void sgroupsMultiplyTheirAtoms() {
        MolAtom carbon = new MolAtom(6);
        Molecule propane = chain(new Molecule(), new MolAtom(6), carbon, new MolAtom(6));
        Sgroup superatom = new Sgroup(SgroupType.SUPERATOM, carbon);
        propane.addSgroup(superatom);
        assertEquals("C3H8 44.10", text(createAnalysis(propane)));
        // Nothing has a parent yet, so the superatom is the only root.
        assertArrayEquals(new Sgroup[] {superatom}, propane.getRootSgroups());
        // Ungrouping the superatom leaves a multiple group of 2 in a unit of 3.
        Sgroup unit = new RepeatingUnitSgroup("3", carbon);
        unit.addChildSgroup(new MultipleSgroup(2, carbon));
        superatom.addChildSgroup(unit);
        // The molecule keeps its own list of Sgroups, so each child is added there as well.
        propane.addSgroup(unit);
        propane.addSgroup(unit.getChildSgroup(0));
        // The middle CH2 counts 2 × 3 = 6 times and the two ends count once each, so the whole is
        // C8H18 at 114.23.
        assertEquals("C2H6((CH2)2)3 114.23", text(createAnalysis(propane)));
    }

    @Test
    void positionVariationTakesTheFirstValidStructure() {
        // A methyl may join the F of CH3F, whose valence is full, or its C.
        Molecule molecule = chain(chain(new Molecule(), new MolAtom(6), new MolAtom("*")), new MolAtom(6), new MolAtom(9));
        // The star's bond may end at F, whose valence is full, or at the third atom, C; only the C
        // gives a valid structure.
        molecule.bonds().get(0).setEndpoints(molecule.getAtom(3), molecule.getAtom(2));
        assertEquals("C2H5F", fromMolecule(molecule, false).toString());
        // With an endpoint outside the molecule, the test expects the parts as drawn: the star
        // adds no atoms, and the methyl and CH3F stay apart.
        molecule.bonds().get(0).setEndpoints(new MolAtom(9), molecule.getAtom(2));
        assertEquals("CH3.CH3F", fromMolecule(molecule, false).toString());
    }

    @Test
    void parsesOnlyFormulasAndReadsItsOwnText() {
        // Each fails differently. Empty text or a trailing dot read no atoms, ")" is left over,
        // (CH3 lacks its close, Xx and Ph are no elements, and [13C has no "]" for ATOM.
        for (String text : List.of("", "C2H6)", "(CH3", "Xx", "Ph", "C.", "[13C")) {
            assertThrows(InvalidFormulaException.class, () -> fromFormula(text), text);
        }
        for (String text : List.of("[2H]2[O-2]", "[Fe+3]2(SO4)3.10H2O", "((CH2)2O)n")) {
            // Multisets are compared rather than text, because toString may reorder atoms; the
            // text read again must give the same counts.
            assertEquals(fromFormula(text).toMultiset(), fromFormula(fromFormula(text).toString()).toMultiset(), text);
        }
    }
}
