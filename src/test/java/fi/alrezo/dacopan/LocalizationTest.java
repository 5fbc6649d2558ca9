/*
 * Checks string lookup in the first available language, argument filling, pass-through of unknown
 * keys and switching to the second language; the @After step puts the first language back so later
 * tests see English text.
 */
package fi.alrezo.dacopan;

import static org.junit.Assert.assertEquals;

import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

public class LocalizationTest {

    @After
    public void backToEnglish() {
        // The first entry of getAvailableLanguages is taken to be English, as the assertions below
        // expect.
        Localization.setCurrentLanguage((Localization.Language) Localization.getAvailableLanguages().iterator().next());
    }

    @Test
    public void switchesLanguageFormatsAndKeepsMissingKeys() {
        assertEquals("File", Localization.getString("ui.menu_file"));
        // The extra argument fills the placeholder in the stored text.
        assertEquals("Show the Transport layer", Localization.getString("ui.tooltip_show_layer", "Transport"));
        assertEquals("10 ms (100 Hz)", Localization.getString("panel.settings.performance.display_refresh",
                Integer.valueOf(10), Integer.valueOf(100)));
        // A key with no text comes back unchanged instead of failing.
        assertEquals("no.such.key", Localization.getString("no.such.key"));

        // The second available language is expected to be Finnish, so the order of
        // getAvailableLanguages matters here.
        Iterator languages = Localization.getAvailableLanguages().iterator();
        languages.next();
        Localization.Language finnish = (Localization.Language) languages.next();
        Localization.setCurrentLanguage(finnish);
        assertEquals("Suomi", finnish.getName());
        assertEquals("Tiedosto", Localization.getString("ui.menu_file"));
        // protocol names stay comparable with tcp, udp and ipv4
        assertEquals("TCP", Localization.getString("model.protocol.tcp"));
    }
}
