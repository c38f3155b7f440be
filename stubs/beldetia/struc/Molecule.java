// Stand-in for the maker's toolkit.
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Molecule {

    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<MolBond> bonds = new ArrayList<>();
    private final List<Sgroup> sgroups = new ArrayList<>();

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public void add(MolBond bond) {
        bonds.add(bond);
        bond.getAtom1().bonds.add(bond);
        bond.getAtom2().bonds.add(bond);
    }

    public void addSgroup(Sgroup sgroup) {
        sgroups.add(sgroup);
    }

    public void removeAtom(MolAtom atom) {
        for (MolBond bond : List.copyOf(atom.bonds)) {
            bonds.remove(bond);
            bond.getOtherAtom(atom).bonds.remove(bond);
        }
        atoms.remove(atom);
    }

    public List<MolAtom> atoms() {
        return atoms;
    }

    public List<MolBond> bonds() {
        return bonds;
    }

    public MolAtom getAtom(int index) {
        return atoms.get(index);
    }

    public Sgroup[] getRootSgroups() {
        return sgroups.stream().filter(s -> s.parent == null).toArray(Sgroup[]::new);
    }

    /** The innermost Sgroup that holds the atom, or null. */
    public Sgroup findSgroupOf(MolAtom atom) {
        return sgroups.stream().filter(s -> s.atoms.contains(atom) && s.children.stream().noneMatch(c -> c.atoms.contains(atom)))
                .findFirst().orElse(null);
    }

    /** Drops the Sgroups of these types; their atoms stay, their children move up to their parent. */
    public void ungroupSgroups(Set<SgroupType> types) {
        for (Sgroup sgroup : List.copyOf(sgroups)) {
            if (types.contains(sgroup.getSgroupType())) {
                sgroups.remove(sgroup);
                sgroup.children.forEach(child -> child.parent = null);
                if (sgroup.parent != null) {
                    sgroup.parent.children.remove(sgroup);
                    sgroup.children.forEach(sgroup.parent::addChildSgroup);
                }
            }
        }
    }

    public void valenceCheck() {
        atoms.forEach(a -> a.valenceError = a.defaultValence() > 0 && a.freeValence() < 0);
    }

    @Override
    public Molecule clone() {
        Molecule copy = new Molecule();
        Map<MolAtom, MolAtom> atomCopies = new HashMap<>();
        atoms.forEach(atom -> copy.add(atomCopies.computeIfAbsent(atom, MolAtom::copy)));
        bonds.forEach(bond -> copy.add(bond.copy(atomCopies)));
        Map<Sgroup, Sgroup> sgroupCopies = new HashMap<>();
        sgroups.forEach(sgroup -> copy.addSgroup(sgroupCopies.computeIfAbsent(sgroup, s -> s.copy(atomCopies))));
        sgroups.forEach(s -> s.children.forEach(child -> sgroupCopies.get(s).addChildSgroup(sgroupCopies.get(child))));
        return copy;
    }

    /** One molecule for each connected part, in atom order, sharing its atoms, bonds and Sgroups. */
    public Molecule[] convertToFrags() {
        List<Molecule> frags = new ArrayList<>();
        for (MolAtom start : atoms) {
            if (frags.stream().noneMatch(frag -> frag.atoms.contains(start))) {
                Set<MolAtom> part = new HashSet<>(List.of(start));
                for (List<MolAtom> grown = List.of(start); !grown.isEmpty(); ) {
                    grown = grown.stream().flatMap(a -> a.bonds.stream().map(b -> b.getOtherAtom(a))).filter(part::add).toList();
                }
                Molecule frag = new Molecule();
                atoms.stream().filter(part::contains).forEach(frag.atoms::add);
                bonds.stream().filter(b -> part.contains(b.getAtom1())).forEach(frag.bonds::add);
                sgroups.stream().filter(s -> s.atoms.stream().anyMatch(part::contains)).forEach(frag.sgroups::add);
                frags.add(frag);
            }
        }
        return frags.toArray(Molecule[]::new);
    }
}
