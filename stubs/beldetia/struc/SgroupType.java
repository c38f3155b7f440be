// Stand-in for the maker's toolkit.
package beldetia.struc;

public enum SgroupType {
    SRU, MULTIPLE, SUPERATOM
}
