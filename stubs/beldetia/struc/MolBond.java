// Stand-in for the maker's toolkit. A bond; with endpoints, a position-variation bond via a star atom.
package beldetia.struc;

import java.util.Arrays;
import java.util.Map;

public class MolBond {

    private final MolAtom atom1;
    private final MolAtom atom2;
    private final BondType bondType;
    private MolAtom[] endpoints = {};

    public MolBond(MolAtom atom1, MolAtom atom2, BondType bondType) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.bondType = bondType;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public BondType getBondType() {
        return bondType;
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        return atom == atom1 ? atom2 : atom1;
    }

    public void setEndpoints(MolAtom... endpoints) {
        this.endpoints = endpoints;
    }

    public MolAtom[] getEndpoints() {
        return endpoints;
    }

    public boolean isPositionVariation() {
        return endpoints.length > 0;
    }

    MolBond copy(Map<MolAtom, MolAtom> atoms) {
        MolBond copy = new MolBond(atoms.get(atom1), atoms.get(atom2), bondType);
        copy.endpoints = Arrays.stream(endpoints).map(atoms::get).toArray(MolAtom[]::new);
        return copy;
    }
}
