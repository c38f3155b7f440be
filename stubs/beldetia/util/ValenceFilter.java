// Stand-in for the maker's toolkit.
package beldetia.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class ValenceFilter {

    public boolean accept(Molecule molecule) {
        molecule.valenceCheck();
        return molecule.atoms().stream().noneMatch(MolAtom::hasValenceError);
    }
}
