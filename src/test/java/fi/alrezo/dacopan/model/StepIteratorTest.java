/*
 * Drives step iterators over the application layer (id 3) of the sample file. It covers moving
 * forward and back, clamping at the last stop, and time lookups that also move the position. It
 * then checks that ScenarioStepIterator merges note times with event times into one sorted
 * sequence of stops.
 */
package fi.alrezo.dacopan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import fi.alrezo.dacopan.pef.XMLProtocolEventsReaderTest;

import org.junit.Test;

public class StepIteratorTest {

    @Test
    public void layerStepsGoOverTheEventTimes() throws Exception {
        DataView view = XMLProtocolEventsReaderTest.readSample();
        Layer application = view.getLayerById(3);
        StepIterator steps = view.getStepIterator(application);

        // 0, the times of the request (0.18, 0.215, 0.32, 0.37) and response (0.43, 0.48)
        assertEquals(0f, steps.current(), 0);
        assertEquals(0.18f, steps.next(), 1e-6);
        assertEquals(0.215f, steps.next(), 1e-6);
        // previous from 0.215 steps back one stop to 0.18.
        assertEquals(0.18f, steps.previous(), 1e-6);
        assertEquals(0.48f, steps.last(), 1e-6);
        assertFalse(steps.hasNext());
        // At the last stop next stays at 0.48 rather than running past the end.
        assertEquals(0.48f, steps.next(), 1e-6);

        // a time lookup moves the position too
        assertEquals(0.32f, steps.getNextForTime(0.3f), 1e-6);
        assertEquals(0.37f, steps.next(), 1e-6);
        assertEquals(0.215f, steps.getPreviousForTime(0.3f), 1e-6);
        // At time 0 there is no earlier stop, so the lookup stays at the first stop, 0.
        assertEquals(0f, steps.getPreviousForTime(0f), 0);
        // A time past every event clamps to the last stop, 0.48.
        assertEquals(0.48f, steps.getNextForTime(1f), 1e-6);
    }

    @Test
    public void scenarioStepsAlsoStopAtNotes() throws Exception {
        DataView view = XMLProtocolEventsReaderTest.readSample();
        Layer application = view.getLayerById(3);
        NoteManager notes = new NoteManager();
        // 0.25 falls between the events at 0.215 and 0.32, so it adds a stop of its own.
        notes.addNoteTimeLayer(new Note(application, 0.25f, "between"));
        notes.addNoteTimeLayer(new Note(application, 0.32f, "on an event"));
        StepIterator steps = new ScenarioStepIterator(application, view, notes);

        assertEquals(0.18f, steps.next(), 1e-6);
        assertEquals(0.215f, steps.next(), 1e-6);
        assertEquals(0.25f, steps.next(), 1e-6);
        // a note at an event's time is one stop
        assertEquals(0.32f, steps.next(), 1e-6);
        assertEquals(0.37f, steps.next(), 1e-6);
        // The note at 0.25 is now the nearest stop before 0.3, closer than the event at 0.215.
        assertEquals(0.25f, steps.getPreviousForTime(0.3f), 1e-6);
        assertEquals(0.215f, steps.previous(), 1e-6);
    }
}
