// Stand-in for the maker's toolkit.
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

public class RepeatingUnitSgroup extends Sgroup {

    public RepeatingUnitSgroup(String subscript, MolAtom... atoms) {
        super(SgroupType.SRU, subscript, atoms);
    }
}
