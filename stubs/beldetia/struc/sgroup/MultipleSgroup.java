// Stand-in for the maker's toolkit. Its unit's atoms, drawn once, count multiplier times.
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

public class MultipleSgroup extends Sgroup {

    public MultipleSgroup(int multiplier, MolAtom... unitAtoms) {
        super(SgroupType.MULTIPLE, Integer.toString(multiplier), unitAtoms);
    }

    public int getMultiplier() {
        return Integer.parseInt(getSubscript());
    }

    public MolAtom[] getRepeatingUnitAtoms() {
        return getAtomArray();
    }
}
