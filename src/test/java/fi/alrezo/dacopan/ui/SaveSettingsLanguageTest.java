/*
 * Drives a frame opened on the sample data through three areas: saving and reloading a scenario,
 * the settings dialog's Apply, Cancel, save, load and restore actions, and the language menu. Each
 * test checks its results by reading the frame, or a frame newly loaded from disk, afterwards.
 * Every test starts from a fresh frame built in the @Before method. The @After method switches
 * back to the first available language and hides the frame, so a test that changes language does
 * not affect the next one. Changes to the frame are wrapped in edt calls and the assertions run
 * after them.
 */
package fi.alrezo.dacopan.ui;

import static fi.alrezo.dacopan.ui.Frames.button;
import static fi.alrezo.dacopan.ui.Frames.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.Note;
import fi.alrezo.dacopan.model.NoteManager;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.settings.GeneralSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Scenario files, the settings dialog, saved settings and the language, through the frame as
 * main builds it.
 */
public class SaveSettingsLanguageTest {

    /**
     * Replaced before every test by openSample; each test and the teardown work on this one frame.
     */
    private MainFrame frame;

    @Before
    public void openSample() throws Exception {
        frame = Frames.openSample();
    }

    @After
    public void hideAndBackToEnglish() throws Exception {
        edt(() -> {
            // The first language in the available set is taken as the base language, so the menu
            // texts that later tests look up by their English labels are back in place.
            Localization.setCurrentLanguage((Localization.Language) Localization.getAvailableLanguages().iterator().next());
            frame.setVisible(false);
        });
    }

    /**
     * Scans the layer's available variables in order and returns the first one whose raw name
     * equals name, or null when none matches.
     */
    private VariableDefinition variable(Layer layer, String name) {
        for (Iterator i = frame.getDataView().getAvailableVariables(layer).iterator(); i.hasNext();) {
            VariableDefinition variable = (VariableDefinition) i.next();
            if (variable.getRawName().equals(name)) {
                return variable;
            }
        }
        return null;
    }

    @Test
    public void aScenarioKeepsNotesAndSettingsOverSaves() throws Exception {
        // A new temporary directory per run, so the save always writes a fresh file rather than
        // reusing one from an earlier run.
        File scenario = new File(Files.createTempDirectory("sce").toFile(), "trace.sce");
        // Layer 2 is used as the transport layer; the reloaded frames look it up again by the same
        // id.
        Layer transport = frame.getDataView().getLayerById(2);
        edt(() -> {
            // The note panel adds its note at the current position, so the layer and time are set
            // before it is called.
            frame.changeLayer(transport);
            frame.getAnimationTimeState().setNowTime(0.2f);
            Frames.find(frame.getContentPane(), NotePanel.class).addNoteToCurrentPosition("first");
            frame.getNoteManager().addNoteEnc(new Note(frame.getDataView().getUnitById(301), "tree"));
            frame.getSettings().getSettingsMSC(transport).setVariablesCenter(
                    new VariableDefinition[] { variable(transport, "seq") });
            // Everything above is done on one edt call, so the file holds the note, the tree note
            // and the center variable together.
            frame.saveAnimationFile(scenario);
        });
        // A successful save is expected to clear the modified flag and the trailing asterisk in
        // the title.
        assertFalse(frame.getFileInformation().isModified());
        assertFalse(frame.getTitle().endsWith("*"));

        // A separate frame loads the file, so the checks below see only what was written, not
        // state kept in the first frame.
        MainFrame reopened = edt(() -> new MainFrame());
        edt(() -> reopened.loadAnimationFile(scenario));
        Layer loadedTransport = reopened.getDataView().getLayerById(2);
        NoteManager notes = reopened.getNoteManager();
        // Only one note exists on the layer at this point, so index 0 is the note added at 0.2.
        assertEquals("first", ((Note) notes.getNotesForLayer(loadedTransport).get(0)).getText());
        assertEquals("tree", notes.getNoteEnc(reopened.getDataView().getUnitById(104)).getText());
        assertEquals("seq", reopened.getSettings().getSettingsMSC(loadedTransport).getVariablesCenter()[0].getRawName());

        // a second save of the scenario keeps what it had
        edt(() -> {
            reopened.changeLayer(loadedTransport);
            reopened.getAnimationTimeState().setNowTime(0.4f);
            Frames.find(reopened.getContentPane(), NotePanel.class).addNoteToCurrentPosition("second");
            // Saving with false is expected to write back to the file just loaded, because the
            // third frame reads that same file and must find both notes.
            reopened.saveAnimationFile(false);
        });
        MainFrame third = edt(() -> new MainFrame());
        edt(() -> third.loadAnimationFile(scenario));
        Layer thirdTransport = third.getDataView().getLayerById(2);
        // Two notes, at 0.2 and at 0.4, and the single center variable from the first save must
        // survive the second save.
        assertEquals(2, third.getNoteManager().getNotesForLayer(thirdTransport).size());
        assertEquals(1, third.getSettings().getSettingsMSC(thirdTransport).getVariablesCenter().length);
    }

    @Test
    public void appliedSettingsChangeTheChartAndCancelChangesNothing() throws Exception {
        Layer network = frame.getDataView().getLayerById(1);
        // The dialog is not shown; its methods and buttons are called directly.
        SettingsDialog dialog = edt(() -> new SettingsDialog(frame, "", false));
        // The edits are made on a GeneralSettings built from the frame's settings and handed to
        // the dialog; only applySettings puts them on the chart.
        GeneralSettings edited = new GeneralSettings(frame.getSettings());
        edt(() -> {
            edited.getSettingsMSC(network).setLinearMode(true);
            edited.getSettingsMSC(network).setVisualScale(1000);
            edited.getSettingsMSC(network).setVariablesColumns(
                    new VariableDefinition[] { variable(network, "queue_len") });
            dialog.setSettings(edited);
            dialog.applySettings();
        });
        // With linear mode on, the expected y coordinate is time times the visual scale: 0.19 s ×
        // 1000 = 190.
        MSCPanel chart = frame.getMSCPanel();
        // linear mode with the new visual scale
        assertEquals(190, chart.getCalcYCoord().getYCoordForTime(0.19f));
        // One left column and the chosen queue_len variable as the first right column after Apply.
        assertEquals(1, chart.getColumnModel().getLeftCols().length);
        assertEquals("queue_len", chart.getColumnModel().getRightCols()[0].getVariable().getRawName());

        // a further change in the same dialog, then Cancel: the settings stay those of the Apply
        GeneralSettings before = frame.getSettings();
        edt(() -> {
            // The scale change goes into the object the dialog holds; Cancel must leave the
            // frame's settings object and its scale of 1000 untouched.
            edited.getSettingsMSC(network).setVisualScale(20);
            button(dialog.getContentPane(), "Cancel").doClick();
        });
        // Identity check: Cancel must not replace the frame's settings object.
        assertTrue(before == frame.getSettings());
        assertEquals(1000, frame.getSettings().getSettingsMSC(network).getVisualScale());
        assertEquals(190, frame.getMSCPanel().getCalcYCoord().getYCoordForTime(0.19f));

        // a dialog opened in linear mode switches to stepping mode
        SettingsDialog linear = edt(() -> new SettingsDialog(frame, "", false, SettingsDialog.MODE_MSC));
        // The network layer is in linear mode after the Apply above, so the dialog offers the
        // stepping-mode button, and Apply then turns linear mode off.
        edt(() -> {
            button(linear.getContentPane(), "Use stepping mode").doClick();
            linear.applySettings();
        });
        assertFalse(frame.getSettings().getSettingsMSC(network).isLinearMode());
    }

    @Test
    public void savedSettingsLoadBackAndRestoreGivesDefaults() throws Exception {
        // user.home points at a throwaway directory while the test runs, so any settings file kept
        // under the home directory goes there; the finally block restores the old value even when
        // an assertion fails.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        try {
            Layer network = frame.getDataView().getLayerById(1);
            SettingsDialog dialog = edt(() -> new SettingsDialog(frame, "", false, SettingsDialog.MODE_GENERAL));
            edt(() -> {
                // Font size 20 is set on the frame before the dialog gets its settings, so Save
                // stores 20; Restore defaults then replaces them, and Apply gives
                // DEFAULT_FONT_SIZE.
                frame.getSettings().getSettingsMSC(network).setFontSize(20);
                dialog.setSettings(new GeneralSettings(frame.getSettings()));
                button(dialog.getContentPane(), "Save all settings").doClick();
                button(dialog.getContentPane(), "Restore defaults").doClick();
                dialog.applySettings();
            });
            assertEquals(SettingsMSC.DEFAULT_FONT_SIZE, frame.getSettings().getSettingsMSC(network).getFontSize());

            edt(() -> {
                // Load reads back what Save stored, so after Apply the font size is 20 again.
                button(dialog.getContentPane(), "Load all settings").doClick();
                dialog.applySettings();
            });
            assertEquals(20, frame.getSettings().getSettingsMSC(network).getFontSize());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void theLanguageMenuRebuildsTheUiAndKeepsTheTime() throws Exception {
        edt(() -> {
            // A settings dialog exists before the language changes; the test expects the time of
            // 0.3 to survive the switch.
            new SettingsDialog(frame, "", false);
            frame.getAnimationTimeState().setNowTime(0.3f);
        });
        assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
        edt(() -> {
            // The settings menu is the fourth menu in the bar and its last item is the language
            // submenu; the Finnish entry is found by its label and clicked.
            JMenu settingsMenu = frame.getJMenuBar().getMenu(3);
            JMenu languageMenu = (JMenu) settingsMenu.getItem(settingsMenu.getItemCount() - 1);
            for (int i = 0; i < languageMenu.getItemCount(); i++) {
                if (languageMenu.getItem(i).getText().equals("Suomi")) {
                    languageMenu.getItem(i).doClick();
                }
            }
        });
        // The rebuilt menu bar is in Finnish, and both the time state and the chart still hold
        // 0.3.
        assertEquals("Tiedosto", frame.getJMenuBar().getMenu(0).getText());
        assertEquals(0.3f, frame.getAnimationTimeState().getNowTime(), 1e-6);
        assertEquals(0.3f, frame.getMSCPanel().getRealTime(), 1e-6);

        // accepting settings keeps the language chosen in the menu
        SettingsDialog dialog = edt(() -> new SettingsDialog(frame, "", false));
        edt(() -> dialog.applySettings());
        assertEquals("Tiedosto", frame.getJMenuBar().getMenu(0).getText());
    }
}
