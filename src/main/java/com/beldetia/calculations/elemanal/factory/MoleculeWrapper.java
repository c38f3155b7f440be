/*
 * Pairs a Molecule with an optional atom subset, where an empty subset means every atom is
 * included. Both factories use it to list the included atoms, to test an atom for inclusion and to
 * collect the atoms that belong directly to an SRU or MULTIPLE sgroup. The two static methods read
 * an sgroup's multiplier, as an int for weighting or as raw text for formulas.
 */
package com.beldetia.calculations.elemanal.factory;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class MoleculeWrapper {

    /**
     * Digits only, so an SRU subscript "3" counts as 3 while "n" falls back to 1.
     */
    private static final Pattern UINT_PATTERN = Pattern.compile("^[0-9]+$");
    private final Molecule molecule;
    private final Set<MolAtom> filteredAtoms;

    MoleculeWrapper(Molecule molecule, Set<MolAtom> filteredAtoms) {
        this.molecule = molecule;
        this.filteredAtoms = filteredAtoms;
    }

    public List<MolAtom> atoms() {
        return molecule.atoms();
    }

    public List<MolAtom> filteredAtoms() {
        // With no filter the molecule's own atom list is returned; otherwise a new list keeps
        // molecule order.
        return filteredAtoms.isEmpty()
                ? molecule.atoms()
                : molecule.atoms().stream()
                        .filter(this::isFilteredAtom)
                        .collect(Collectors.toList());
    }

    public boolean isFilteredAtom(MolAtom atom) {
        // An empty filter lets every atom pass.
        return filteredAtoms.isEmpty() || filteredAtoms.contains(atom);
    }

    @Deprecated
    public Optional<Sgroup> findSgroupOf(MolAtom atom) {
        // A null result from the molecule becomes an empty Optional.
        return Optional.ofNullable(molecule.findSgroupOf(atom));
    }

    public List<MolAtom> sgroupAtoms(Sgroup sgroup) {
        if (sgroup.getSgroupType().equals(SgroupType.MULTIPLE)) {
            MultipleSgroup msg = (MultipleSgroup) sgroup;
            // Only the repeating-unit atoms are listed, and the multiplier accounts for the
            // copies; the get() expects each of these atoms to lie in some sgroup.
            return Stream.of(msg.getRepeatingUnitAtoms())
                    .filter(atom -> msg.equals(findSgroupOf(atom).get()))
                    .filter(this::isFilteredAtom)
                    .collect(Collectors.toList());
        }
        if (sgroup.getSgroupType().equals(SgroupType.SRU)) {
            RepeatingUnitSgroup sru = (RepeatingUnitSgroup) sgroup;
            // Keeps atoms whose own sgroup is this SRU, so atoms of nested groups are left to
            // their own group.
            return Stream.of(sru.getAtomArray())
                    .filter(atom -> sru.equals(findSgroupOf(atom).get()))
                    .filter(this::isFilteredAtom)
                    .collect(Collectors.toList());
        }
        // Reached for any other type; enumerateMultibonds ungroups all other types first.
        throw new UnsupportedOperationException(
                "Unsupported sgroup type: " + sgroup.getSgroupType() + " - " + sgroup.getSubscript()
        );
    }

    public static int sgroupMultiplierAsInt(Sgroup sgroup) {
        if (sgroup instanceof MultipleSgroup) {
            MultipleSgroup ms = (MultipleSgroup) sgroup;
            return ms.getMultiplier();
        } else if (sgroup instanceof RepeatingUnitSgroup) {
            String subscript = sgroup.getSubscript();
            // Non-numeric SRU subscripts count as 1; types other than MULTIPLE and SRU throw
            // IllegalArgumentException.
            return UINT_PATTERN.matcher(subscript).matches() ? Integer.parseInt(subscript) : 1;
        }
        throw new IllegalArgumentException();
    }

    public static Optional<String> sgroupMultiplier(Sgroup sgroup) {
        if (sgroup instanceof MultipleSgroup) {
            return Optional.of(Integer.toString(((MultipleSgroup) sgroup).getMultiplier()));
        } else if (sgroup instanceof RepeatingUnitSgroup) {
            // The raw subscript is kept here, non-numeric text included, for the formula; other
            // types give an empty Optional.
            return Optional.of(sgroup.getSubscript());
        }
        return Optional.empty();
    }
}
