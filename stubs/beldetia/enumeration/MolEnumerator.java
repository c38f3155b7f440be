// Stand-in for the maker's toolkit.
package beldetia.enumeration;

import beldetia.struc.Molecule;

import java.util.Enumeration;
import java.util.Iterator;

public record MolEnumerator(Iterator<Molecule> molecules) implements Enumeration<Molecule> {

    @Override
    public boolean hasMoreElements() {
        return molecules.hasNext();
    }

    @Override
    public Molecule nextElement() {
        return molecules.next();
    }
}
