// Stand-in for the maker's toolkit. An atom, or a pseudo atom with a label ("*": a star atom).
package beldetia.struc;

import org.openscience.cdk.config.Elements;

import java.util.ArrayList;
import java.util.List;

public class MolAtom {

    private int atno;
    private String aliasstr;
    private int charge;
    private int massno;
    private int radicalCount;
    boolean valenceError;
    final List<MolBond> bonds = new ArrayList<>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(String aliasstr) {
        this.aliasstr = aliasstr;
    }

    public int getAtno() {
        return atno;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public int getRadicalCount() {
        return radicalCount;
    }

    public void setRadicalCount(int radicalCount) {
        this.radicalCount = radicalCount;
    }

    public boolean isPseudo() {
        return aliasstr != null;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public String getSymbol() {
        return isPseudo() ? aliasstr : Elements.ofNumber(atno).symbol();
    }

    public List<MolBond> bonds() {
        return bonds;
    }

    public boolean hasValenceError() {
        return valenceError;
    }

    public int getImplicitHcount() {
        return Math.max(0, freeValence());
    }

    int defaultValence() {
        return switch (atno) {
            case 1, 9, 17, 35, 53 -> 1;
            case 8, 16 -> 2;
            case 5, 7, 15 -> 3;
            case 6, 14 -> 4;
            default -> 0;
        };
    }

    int freeValence() {
        // A positive charge adds a bond to N, O, P and S (NH4+), any charge takes one from others.
        int bonded = bonds.stream().mapToInt(b -> b.getBondType().getBasicElectronCount()).sum();
        return defaultValence() + (List.of(7, 8, 15, 16).contains(atno) ? charge : -Math.abs(charge)) - radicalCount - bonded;
    }

    MolAtom copy() {
        MolAtom copy = new MolAtom(atno);
        copy.aliasstr = aliasstr;
        copy.charge = charge;
        copy.massno = massno;
        copy.radicalCount = radicalCount;
        return copy;
    }
}
