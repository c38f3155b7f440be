// Stand-in for the maker's toolkit.
package beldetia.enumeration;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.ValenceFilter;

import java.util.List;
import java.util.stream.IntStream;

public class MarkushEnumeratorFactory {

    private final int max;
    private ValenceFilter filter;

    public MarkushEnumeratorFactory(int max) {
        this.max = max;
    }

    public void setFilter(ValenceFilter filter) {
        this.filter = filter;
    }

    public MolEnumerator createEnumerator(Molecule molecule) {
        List<Molecule> structures = List.of(molecule);
        // From the last bond back: resolving one keeps the index of those before it.
        for (int i = molecule.bonds().size() - 1; i >= 0; i--) {
            int index = i;
            if (!molecule.bonds().get(i).isPositionVariation()) {
                continue;
            }
            structures = structures.stream().flatMap(structure -> IntStream
                    .range(0, structure.bonds().get(index).getEndpoints().length)
                    .mapToObj(endpoint -> {
                        Molecule copy = structure.clone();
                        MolBond bond = copy.bonds().get(index);
                        copy.removeAtom(bond.getAtom2());
                        copy.add(new MolBond(bond.getAtom1(), bond.getEndpoints()[endpoint], bond.getBondType()));
                        return copy;
                    })).limit(max).toList();
        }
        return new MolEnumerator(structures.stream().filter(filter::accept).iterator());
    }
}
