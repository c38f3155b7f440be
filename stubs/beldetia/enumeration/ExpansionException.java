// Stand-in for the maker's toolkit.
package beldetia.enumeration;

public class ExpansionException extends Exception {

    public ExpansionException(String message) {
        super(message);
    }
}
