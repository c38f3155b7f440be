/*
 * Builds ethanol twice and prints what each analysis gives: its formula, its molar mass and the
 * mass percent of each element. The first is the formula text CH3CH2OH. The second is a molecule
 * of two carbons and an oxygen.
 */
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.factory.ElementalAnalysisFactory;

import java.util.List;

/** Analyses ethanol as formula text and as a molecule. */
public class Example {

    public static void main(String[] args) {
        MolAtom methylene = new MolAtom(6);
        Molecule ethanol = new Molecule();
        ethanol.add(methylene);
        for (MolAtom atom : List.of(new MolAtom(6), new MolAtom(8))) {
            ethanol.add(atom);
            // Every bond starts at the first carbon, so it ends up with two bonds, as the CH2 of
            // ethanol, and the other carbon and the oxygen get one bond each.
            ethanol.add(new MolBond(methylene, atom, BondType.SINGLE));
        }
        for (ElementalAnalysis analysis : List.of(
                ElementalAnalysisFactory.createAnalysis("CH3CH2OH"), ElementalAnalysisFactory.createAnalysis(ethanol))) {
            System.out.printf("%s %.2f g/mol%n", analysis.formula(), analysis.mass());
            analysis.composition().forEach((element, percent) -> System.out.printf("  %s %.2f %%%n", element.symbol(), percent));
        }
    }
}
