/*
 * Round-trips a scenario through a file. The first test builds a scenario from the sample events
 * and fills a view from it. It then adds notes, MSC layer settings, a changed TSC colour and a
 * notice trigger, saves everything and loads it into fresh objects. Those objects must point at
 * hosts, units and protocols of the loaded view. The second test saves a settings-only archive and
 * checks that the load returns the values held at save time.
 */
package fi.alrezo.dacopan.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.Note;
import fi.alrezo.dacopan.model.NoteManager;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.settings.GeneralSettings;
import fi.alrezo.dacopan.ui.SettingsMSC;
import fi.alrezo.dacopan.ui.tsc.NoticeTrigger;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import org.junit.Test;

public class ScenarioFileTest {

    @Test
    public void notesAndSettingsSurviveASaveAndLoad() throws Exception {
        File file = File.createTempFile("scenario", ".sce");
        file.deleteOnExit();
        DataView view = new DataView();
        FileReader reader = new FileReader("examples/sample.pef");
        // The reader is closed right after this constructor, so the scenario is expected to have
        // taken what it needs from it already.
        ScenarioFile scenario = new ScenarioFile(file, reader);
        reader.close();
        scenario.populateView(view);

        Layer transport = view.getLayerById(2);
        // the first variable of the transport layer is seq
        VariableDefinition seq = (VariableDefinition) view.getAvailableVariables(transport).get(0);
        NoteManager notes = new NoteManager();
        notes.addNoteTimeLayer(new Note(transport, 0.2f, "layer note"));
        // The tree note is added on unit 204 but checked below through unit 209, which the test
        // expects to share that encapsulation tree.
        notes.addNoteEnc(new Note(view.getUnitById(204), "tree note"));
        notes.addNoteTsc(new Note(view.getUnitById(205), "segment note"));
        GeneralSettings settings = new GeneralSettings();
        settings.addSettingsMSC(new SettingsMSC((Host) view.getHosts().get(0), (Host) view.getHosts().get(1),
                transport, new VariableDefinition[] { seq }, new VariableDefinition[0]));
        settings.getSettingsTSC().setColor("color_ack", Color.MAGENTA);
        settings.getSettingsTSC().addNoticeTrigger(new NoticeTrigger(seq, "1501", 0, "retransmit"));
        scenario.save(Arrays.asList(new Saveable[] { notes, settings }));

        DataView loadedView = new DataView();
        NoteManager loadedNotes = new NoteManager();
        GeneralSettings loadedSettings = new GeneralSettings();
        // Loading fills the fresh view from the archive before the notes and settings are restored
        // against it.
        new ScenarioFile(file).load(Arrays.asList(new Saveable[] { loadedNotes, loadedSettings }), loadedView, null);

        Layer loadedTransport = loadedView.getLayerById(2);
        assertEquals("layer note", ((Note) loadedNotes.getNotesForLayer(loadedTransport).get(0)).getText());
        assertEquals("tree note", loadedNotes.getNoteEnc(loadedView.getUnitById(209)).getText());
        assertEquals("segment note", loadedNotes.getNoteTsc(loadedView.getUnitById(205)).getText());
        SettingsMSC layerSettings = loadedSettings.getSettingsMSC(loadedTransport);
        // assertSame checks that the host reference now points at the loaded view's own host
        // object.
        assertSame(loadedView.getHostById(1), layerSettings.getLeftHost());
        // seq comes from the first view, so this relies on variable definitions comparing equal
        // across views.
        assertEquals(seq, layerSettings.getVariablesCenter()[0]);
        assertEquals(Color.MAGENTA, loadedSettings.getSettingsTSC().getColor("color_ack"));
        NoticeTrigger trigger = (NoticeTrigger) loadedSettings.getSettingsTSC().getVectorNoticeTriggers().get(0);
        assertEquals("retransmit", trigger.getNotice());
        assertSame(loadedView.getProtocolById(2), trigger.getVariable().getProtocol());

        // settings given their own data keep their layers
        loadedSettings.setData(loadedSettings.getData());
        assertEquals(seq, loadedSettings.getSettingsMSC(loadedTransport).getVariablesCenter()[0]);
    }

    @Test
    public void aSettingsOnlyArchiveSavesAndLoadsAgain() throws Exception {
        File file = File.createTempFile("settings", ".sce");
        file.deleteOnExit();
        GeneralSettings settings = new GeneralSettings();
        // The delay is 50 when the archive is created and 60 at save; loading 60 shows that save
        // writes the current state.
        settings.setRefreshDelay(50);
        ScenarioFile archive = new ScenarioFile(file, Arrays.asList(new Saveable[] { settings }));
        settings.setRefreshDelay(60);
        archive.save(Arrays.asList(new Saveable[] { settings }));

        GeneralSettings loaded = new GeneralSettings();
        archive.load(Arrays.asList(new Saveable[] { loaded }), new DataView(), null);
        assertEquals(60, loaded.getRefreshDelay());
    }
}
