package fi.alrezo.dacopan;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

/**
 * Looks up the user-visible texts of the program in the string bundle of the current language.
 * A key missing from the bundle is returned as it is.
 */
public class Localization {

    private static final String BUNDLE_NAME = "fi.alrezo.dacopan.strings";

    private static final List LANGUAGES = Collections.unmodifiableList(Arrays.asList(new Language[] {
            new Language(Locale.ENGLISH, "English"), new Language(new Locale("fi"), "Suomi") }));

    private static Language currentLanguage = (Language) LANGUAGES.get(0);

    private static ResourceBundle bundle = loadBundle(currentLanguage);

    private Localization() {
    }

    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Formats the text of the key with the given arguments, in java.text.MessageFormat style.
     */
    public static String getString(String key, Object... args) {
        return new MessageFormat(getString(key), getCurrentLocale()).format(args);
    }

    public static Collection getAvailableLanguages() {
        return LANGUAGES;
    }

    public static Language getCurrentLanguage() {
        return currentLanguage;
    }

    public static void setCurrentLanguage(Language language) {
        currentLanguage = language;
        bundle = loadBundle(language);
    }

    public static Locale getCurrentLocale() {
        return currentLanguage.locale;
    }

    public static void localizeMenuItem(JMenuItem menuItem, String key) {
        menuItem.setText(getString(key));
    }

    /**
     * The system's default locale is not used as a fallback, so English stays English.
     */
    private static ResourceBundle loadBundle(Language language) {
        return ResourceBundle.getBundle(BUNDLE_NAME, language.locale,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    /**
     * A language the user interface can be shown in.
     */
    public static final class Language {
        private final Locale locale;

        private final String name;

        private Language(Locale locale, String name) {
            this.locale = locale;
            this.name = name;
        }

        /** The name of the language in the language itself. */
        public String getName() {
            return name;
        }

        public boolean equals(Object other) {
            return other instanceof Language && ((Language) other).locale.equals(locale);
        }

        public int hashCode() {
            return locale.hashCode();
        }

        public String toString() {
            return name;
        }
    }
}
