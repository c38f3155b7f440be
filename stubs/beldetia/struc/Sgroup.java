// Stand-in for the maker's toolkit. A group of atoms; its atoms include its children's.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Sgroup implements Cloneable {

    private final SgroupType sgroupType;
    private final String subscript;
    List<MolAtom> atoms;
    List<Sgroup> children = new ArrayList<>();
    Sgroup parent;

    public Sgroup(SgroupType sgroupType, MolAtom... atoms) {
        this(sgroupType, null, atoms);
    }

    protected Sgroup(SgroupType sgroupType, String subscript, MolAtom... atoms) {
        this.sgroupType = sgroupType;
        this.subscript = subscript;
        this.atoms = new ArrayList<>(List.of(atoms));
    }

    public SgroupType getSgroupType() {
        return sgroupType;
    }

    public String getSubscript() {
        return subscript;
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(MolAtom[]::new);
    }

    public void addChildSgroup(Sgroup child) {
        children.add(child);
        child.parent = this;
        child.atoms.stream().filter(atom -> !atoms.contains(atom)).forEach(atoms::add);
    }

    public int getChildSgroupCount() {
        return children.size();
    }

    public Sgroup getChildSgroup(int index) {
        return children.get(index);
    }

    Sgroup copy(Map<MolAtom, MolAtom> atomCopies) {
        try {
            Sgroup copy = (Sgroup) clone();
            copy.atoms = new ArrayList<>(atoms.stream().map(atomCopies::get).toList());
            copy.children = new ArrayList<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
