// Stand-in for the maker's toolkit.
package beldetia.enumeration;

import beldetia.struc.Molecule;

import java.util.Arrays;

public final class ExpansionCounter {

    public static void checkPositionVariation(Molecule molecule) throws ExpansionException {
        if (!molecule.atoms().containsAll(molecule.bonds().stream()
                .flatMap(bond -> Arrays.stream(bond.getEndpoints())).toList())) {
            throw new ExpansionException("Endpoint outside the molecule");
        }
    }
}
