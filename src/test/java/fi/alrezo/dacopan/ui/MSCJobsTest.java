/*
 * Drives a MainFrame with the sample file open through its public methods on the event thread. It
 * covers the default MSC state, units in flight over time, stepping, playback to the end, rewind
 * and fast-forward, and layer changes. It also opens the ENC view from the UFO panel, adds and
 * deletes notes, and checks that a failed load leaves a frame as it was. Each test gets a new
 * frame from @Before, which @After only hides.
 */
package fi.alrezo.dacopan.ui;

import static fi.alrezo.dacopan.ui.Frames.button;
import static fi.alrezo.dacopan.ui.Frames.edt;
import static fi.alrezo.dacopan.ui.Frames.find;
import static fi.alrezo.dacopan.ui.Frames.listItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.alrezo.dacopan.model.Note;
import fi.alrezo.dacopan.model.TransferUnit;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opening a file, playback, layers, the ENC view and notes, through the frame as main builds it.
 */
public class MSCJobsTest {

    private MainFrame frame;

    @Before
    public void openSample() throws Exception {
        frame = Frames.openSample();
    }

    @After
    public void hide() throws Exception {
        edt(() -> frame.setVisible(false));
    }

    private float now() throws Exception {
        // The time state is read on the event thread, like every other access to the frame here.
        return edt(() -> frame.getAnimationTimeState().getNowTime());
    }

    /** Ids of the units the UFO panel lists as in flight at the time. */
    private List<Long> unitsInFlight(float time) throws Exception {
        // Time is set and the UFO list read in one event-thread call, so the panel is expected to
        // update its list as soon as the time changes.
        return edt(() -> {
            frame.getAnimationTimeState().setNowTime(time);
            List<Long> ids = new ArrayList<Long>();
            for (Object unit : listItems(find(frame.getContentPane(), UFOPanel.class))) {
                ids.add(((TransferUnit) unit).getId());
            }
            return ids;
        });
    }

    @Test
    public void openingShowsTheDefaultLayersChart() throws Exception {
        assertTrue(frame.isInMSCMode());
        assertTrue(frame.isInExploreMode());
        assertSame(frame.getDataView().getLayerById(1), frame.getCurrentLayer());
        assertTrue(frame.getTitle().endsWith("sample.pef"));
        assertSame(frame.getMSCPanel(), find(frame.getContentPane(), MSCPanel.class));
        // a unit is in flight from its send time until its receive time
        assertEquals(List.of(104L, 105L, 106L), unitsInFlight(0.2f));
        // Between 0.2 and 0.23, units 104 and 105 leave the list, while 106 stays in flight.
        assertEquals(List.of(106L), unitsInFlight(0.23f));
    }

    @Test
    public void stepsLandOnEventTimes() throws Exception {
        // Each step moves to the next network-layer event time: 0 to 0.05, then 0.06 and 0.11, and
        // one step back returns to 0.06.
        edt(() -> frame.stepInAnimation(1));
        assertEquals(0.05f, now(), 1e-6);
        edt(() -> frame.stepInAnimation(1));
        edt(() -> frame.stepInAnimation(1));
        assertEquals(0.11f, now(), 1e-6);
        edt(() -> frame.stepInAnimation(-1));
        assertEquals(0.06f, now(), 1e-6);
        // The MSC panel follows the shared time state.
        assertEquals(0.06f, frame.getMSCPanel().getRealTime(), 1e-6);
    }

    @Test
    public void playRunsToTheEndAndStops() throws Exception {
        edt(() -> {
            // Linear mode and time scale are set before continuing MSC mode and starting play, all
            // in one event-thread call.
            frame.getCurrentMSCSettings().setLinearMode(true);
            frame.getCurrentMSCSettings().setTimeScale(1f);
            frame.continueAnimationModeMSC();
            frame.playAnimation();
        });
        assertTrue(edt(() -> frame.isInPlayMode()));
        Thread.sleep(300);
        float during = now();
        // Only brackets the time strictly between 0.1 and the end, so the exact playback rate is
        // not tested.
        assertTrue(during > 0.1f && during < 0.72f);
        // Waits up to 5 s for the pause; the time must then sit exactly at the view end, 0.72.
        Frames.waitUntil(() -> frame.isPaused(), 5000);
        assertEquals(0.72f, now(), 1e-6);
        assertTrue(edt(() -> frame.isPaused()));
    }

    @Test
    public void rewindAndFastForward() throws Exception {
        edt(() -> frame.fastForwardAnimation());
        assertEquals(0.72f, now(), 1e-6);
        edt(() -> frame.rewindAnimation());
        // Rewind returns exactly to 0, the start of the view.
        assertEquals(0f, now(), 0);
    }

    @Test
    public void aLayerChangeShowsThatLayersUnits() throws Exception {
        edt(() -> frame.changeLayer(frame.getDataView().getLayerById(2)));
        // On the transport layer the units in flight at 0.2 are 204 to 206, and on the application
        // layer only the composite request 301.
        assertEquals(List.of(204L, 205L, 206L), unitsInFlight(0.2f));
        edt(() -> frame.changeLayer(frame.getDataView().getLayerById(3)));
        assertEquals(List.of(301L), unitsInFlight(0.2f));
        // Changing the layer also switches the current MSC settings to those of the new layer.
        assertSame(frame.getDataView().getLayerById(3), frame.getCurrentMSCSettings().getLayer());
    }

    @Test
    public void theUfoPanelOpensTheEncViewAndQuitReturns() throws Exception {
        // Setting time 0.2 fills the list with 104, 105 and 106, so index 1 selects 105.
        unitsInFlight(0.2f);
        edt(() -> {
            UFOPanel ufo = find(frame.getContentPane(), UFOPanel.class);
            find(ufo, javax.swing.JList.class).setSelectedIndex(1);
            // The button is found by its English label, which relies on LocalizationTest restoring
            // the first language.
            button(ufo, "Show encapsulation").doClick();
        });
        assertTrue(frame.isInENCMode());
        assertEquals(105, frame.getCurrentENCUnit().getId());
        ENCPanel enc = find(frame.getContentPane(), ENCPanel.class);
        edt(() -> button(enc, "Quit").doClick());
        assertTrue(frame.isInMSCMode());
        // Quitting ENC returns to MSC mode with the time left at 0.2.
        assertEquals(0.2f, now(), 1e-6);
    }

    @Test
    public void mscAndEncNotesAreAddedFoundAndDeleted() throws Exception {
        edt(() -> {
            frame.getAnimationTimeState().setNowTime(0.2f);
            // The note is placed at the current time, 0.2, so a backward lookup from 0.3 finds it.
            find(frame.getContentPane(), NotePanel.class).addNoteToCurrentPosition("layer note");
        });
        Note note = frame.getNoteManager().getNoteTimeLayerPrev(frame.getCurrentLayer(), 0.3f, true);
        assertEquals("layer note", note.getText());
        assertEquals(0.2f, note.getTime(), 1e-6);
        // Adding a note marks the file modified, and the title gains a trailing asterisk.
        assertTrue(frame.getFileInformation().isModified());
        assertTrue(frame.getTitle().endsWith("*"));
        edt(() -> find(frame.getContentPane(), NotePanel.class).deleteCurrentNote());
        assertTrue(frame.getNoteManager().getNotesForLayer(frame.getCurrentLayer()).isEmpty());

        TransferUnit unit = frame.getDataView().getUnitById(104);
        edt(() -> {
            // ENC mode for unit 104 makes the next note an ENC note rather than a layer note.
            frame.setupAnimationModeENC(unit);
            find(frame.getContentPane(), NotePanel.class).addNoteToCurrentPosition("tree note");
        });
        // the note belongs to the whole tree
        assertEquals("tree note", frame.getNoteManager().getNoteEnc(frame.getDataView().getUnitById(209)).getText());
        edt(() -> find(frame.getContentPane(), NotePanel.class).deleteCurrentNote());
        // After deletion no ENC note is left for unit 104.
        assertNull(frame.getNoteManager().getNoteEnc(unit));
    }

    @Test
    public void aBadFileThrowsAndChangesNothing() throws Exception {
        File bad = File.createTempFile("bad", ".pef");
        bad.deleteOnExit();
        FileWriter writer = new FileWriter(bad);
        // An empty protocol_events element, with no DOCTYPE, hosts or layers, must be refused.
        writer.write("<protocol_events/>");
        writer.close();
        try {
            // edt rethrows the exception from the event thread, so reaching fail means the load
            // succeeded.
            edt(() -> frame.loadAnimationFile(bad));
            fail("a bad file was opened");
        } catch (Exception expected) {
        }
        // The open frame still shows the sample with its two hosts.
        assertTrue(frame.getFileInformation().getFile().getName().equals("sample.pef"));
        assertEquals(2, frame.getDataView().getHosts().size());

        // A frame that has loaded nothing must stay unloaded after the failed load: no settings
        // and mode 0.
        MainFrame empty = edt(() -> new MainFrame());
        try {
            edt(() -> empty.loadAnimationFile(bad));
            fail("a bad file was opened");
        } catch (Exception expected) {
        }
        assertFalse(empty.getFileInformation().isLoaded());
        assertNull(empty.getSettings());
        assertEquals(0, empty.getMode());
    }
}
