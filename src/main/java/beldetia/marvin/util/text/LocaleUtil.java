package beldetia.marvin.util.text;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Locale related utilities.
 */
public class LocaleUtil {

    /**
     * Loads a resource bundle.
     *
     * @param baseName the bundle's base name
     * @param locale   the locale, or null for the default locale
     * @return the bundle
     */
    public static ResourceBundle getResourceBundle(String baseName, Locale locale) {
        return ResourceBundle.getBundle(baseName, locale == null ? Locale.getDefault() : locale);
    }
}
