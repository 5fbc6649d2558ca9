/*
 * Checks scenario mode, which setAnimatorMode(2) turns on, against mode 1 on the sample data, with
 * two notes at 0.08 s and 0.15 s on layer 1. In scenario mode stepping and playing stop at the
 * note times, the scenario keeps MSC settings of its own, and the animation sequence dialog opens
 * and can be brought back from the status bar. Each test gets a fresh frame with the two notes.
 * The teardown disposes every window the frame owns, so dialogs opened by one test are gone before
 * the next.
 */
package fi.alrezo.dacopan.ui;

import static fi.alrezo.dacopan.ui.Frames.button;
import static fi.alrezo.dacopan.ui.Frames.edt;
import static fi.alrezo.dacopan.ui.Frames.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.Note;
import fi.alrezo.dacopan.model.VariableDefinition;

import java.awt.Window;

import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Scenario mode: steps and playing stop at notes, the scenario's own settings and the animation
 * sequence dialog, through the frame as main builds it.
 */
public class ScenarioModeTest {

    private MainFrame frame;

    /**
     * Layer 1 of the sample, where both notes are placed and whose settings the tests compare.
     */
    private Layer network;

    @Before
    public void openSampleWithNotes() throws Exception {
        frame = Frames.openSample();
        network = frame.getDataView().getLayerById(1);
        // The notes sit between the plain step times (0.06, 0.11 and 0.15 onwards), so only a stop
        // at a note can produce 0.08.
        frame.getNoteManager().addNoteTimeLayer(new Note(network, 0.08f, "first"));
        frame.getNoteManager().addNoteTimeLayer(new Note(network, 0.15f, "second"));
    }

    @After
    public void hide() throws Exception {
        edt(() -> {
            // Disposes owned windows such as the sequence dialog and settings dialogs, not just
            // hiding them, so sequenceDialog in a later test cannot find them.
            for (Window window : frame.getOwnedWindows()) {
                window.dispose();
            }
            frame.setVisible(false);
        });
    }

    /**
     * One forward step on the edt, returning the time reached, so the tests can read off the
     * sequence of stops.
     */
    private float step() throws Exception {
        return edt(() -> {
            frame.stepInAnimation(1);
            return frame.getAnimationTimeState().getNowTime();
        });
    }

    /**
     * Returns the first owned sequence dialog that is still displayable; disposed ones are
     * skipped, and null means none is open.
     */
    private AnimationSequenceDialog sequenceDialog() {
        for (Window window : frame.getOwnedWindows()) {
            if (window instanceof AnimationSequenceDialog && window.isDisplayable()) {
                return (AnimationSequenceDialog) window;
            }
        }
        return null;
    }

    @Test
    public void scenarioStepsStopAtNotesAndExploreStepsDoNot() throws Exception {
        // Before scenario mode the steps go 0.05, 0.06, 0.11 and pass the note at 0.08; after the
        // rewind in mode 2 the same steps also stop at 0.08.
        assertEquals(0.05f, step(), 1e-6);
        assertEquals(0.06f, step(), 1e-6);
        assertEquals(0.11f, step(), 1e-6);
        edt(() -> {
            frame.setAnimatorMode(2);
            frame.rewindAnimation();
        });
        assertTrue(frame.isInScenarioMode());
        assertEquals(0.05f, step(), 1e-6);
        assertEquals(0.06f, step(), 1e-6);
        assertEquals(0.08f, step(), 1e-6);
        assertEquals(0.11f, step(), 1e-6);
    }

    @Test
    public void playPausesAtANoteUnlessAutoPlayIsOn() throws Exception {
        edt(() -> {
            frame.setAnimatorMode(2);
            // Linear mode with time scale 1, pushed to the scenario by refreshScenarioSettings,
            // makes playing run in real time so the wait below has a time to catch.
            frame.getCurrentMSCSettings().setLinearMode(true);
            frame.getCurrentMSCSettings().setTimeScale(1f);
            frame.refreshScenarioSettings();
            frame.playAnimation();
        });
        // Waits up to 5 s for play to pause; without auto play it stops at the first note, 0.08.
        Frames.waitUntil(() -> frame.isPaused(), 5000);
        assertEquals(0.08f, frame.getAnimationTimeState().getNowTime(), 1e-6);

        edt(() -> {
            // With auto play on, play goes on past the note at 0.15 and pauses only at 0.72.
            frame.getCurrentMSCSettings().setScenarioAutoPlay(true);
            frame.refreshScenarioSettings();
            frame.playAnimation();
        });
        Frames.waitUntil(() -> frame.isPaused(), 5000);
        assertEquals(0.72f, frame.getAnimationTimeState().getNowTime(), 1e-6);
    }

    @Test
    public void theScenarioHasItsOwnSettings() throws Exception {
        // The fourth available variable of layer 1 is used as the column.
        VariableDefinition queue = (VariableDefinition) frame.getDataView().getAvailableVariables(network).get(3);
        edt(() -> {
            frame.setAnimatorMode(2);
            frame.getCurrentMSCSettings().setVariablesColumns(new VariableDefinition[] { queue });
            // A new dialog's Apply puts the scenario's column on the chart while the general
            // settings stay without columns.
            new SettingsDialog(frame, "", false).applySettings();
        });
        assertNotSame(frame.getSettings().getSettingsMSC(network), frame.getCurrentMSCSettings());
        assertEquals(1, frame.getMSCPanel().getColumnModel().getLeftCols().length);
        assertEquals(0, frame.getSettings().getSettingsMSC(network).getVariablesColumns().length);

        // the dialog edits a copy: Cancel keeps the scenario's settings, Accept takes the edit
        String autoPlay = "Play on at notes in scenario mode";
        // Clicking the auto-play box and then Cancel must leave the scenario's auto play off; the
        // same click followed by Accept turns it on.
        SettingsDialog cancelled = edt(() -> new SettingsDialog(frame, "", false));
        edt(() -> {
            button(cancelled.getContentPane(), autoPlay).doClick();
            button(cancelled.getContentPane(), "Cancel").doClick();
        });
        assertFalse(frame.getCurrentMSCSettings().getScenarioAutoPlay());
        SettingsDialog accepted = edt(() -> new SettingsDialog(frame, "", false));
        edt(() -> {
            button(accepted.getContentPane(), autoPlay).doClick();
            button(accepted.getContentPane(), "Accept").doClick();
        });
        assertTrue(frame.getCurrentMSCSettings().getScenarioAutoPlay());

        // Back in mode 1 the chart uses the general settings again (no left columns) and the
        // sequence dialog is no longer active.
        edt(() -> frame.setAnimatorMode(1));
        assertEquals(0, frame.getMSCPanel().getColumnModel().getLeftCols().length);
        assertFalse(frame.isAnimationSequenceDialogActive());
    }

    @Test
    public void theSequenceDialogMovesToNotesAndCanBeRestored() throws Exception {
        // Entering scenario mode opens the sequence dialog by itself.
        edt(() -> frame.setAnimatorMode(2));
        assertTrue(frame.isAnimationSequenceDialogActive());
        // Selecting the second entry moves the time to the second note, 0.15.
        edt(() -> find(sequenceDialog().getContentPane(), JList.class).setSelectedIndex(1));
        assertEquals(0.15f, frame.getAnimationTimeState().getNowTime(), 1e-6);

        edt(() -> sequenceDialog().setVisible(false));
        StatusBar statusBar = find(frame.getContentPane(), StatusBar.class);
        // The status bar button appears once the dialog is hidden, so the test waits up to 2 s for
        // it before checking on the edt.
        Frames.waitUntil(() -> button(statusBar, "Show animation sequence").isVisible(), 2000);
        assertTrue(edt(() -> button(statusBar, "Show animation sequence").isVisible()));
        // Clicking the button brings the dialog back and hides the button again.
        edt(() -> button(statusBar, "Show animation sequence").doClick());
        assertTrue(frame.isAnimationSequenceDialogActive());
        assertFalse(edt(() -> button(statusBar, "Show animation sequence").isVisible()));
    }
}
