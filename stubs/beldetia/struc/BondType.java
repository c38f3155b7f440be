// Stand-in for the maker's toolkit.
package beldetia.struc;

public enum BondType {
    SINGLE, DOUBLE, TRIPLE;

    public int getBasicElectronCount() {
        return ordinal() + 1;
    }
}
