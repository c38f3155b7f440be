// Stand-in for the maker's toolkit: a plain marker annotation.
package beldetia.license;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HasSpecialLicenseRule {
}
