/*
 * Produces step times for one layer by merging two sources: the layer's event iterator from the
 * DataView and the note times from the NoteManager. Each forward or backward step asks both
 * sources for their nearest candidate and moves to whichever is closer, taking the event on a tie.
 * The position lives in current, and inSyncWithEvents records whether that position came from the
 * event iterator. After landing on a note, the event cursor no longer matches current, so the next
 * step queries events by time instead of stepping them. hasNext and hasPrevious only compare
 * current with the layer end time and with 0.
 */
package fi.alrezo.dacopan.model;

public class ScenarioStepIterator implements StepIterator
{
    private StepIterator events;
    private Layer layer;
    private NoteManager noteManager;
    /**
     * True while the event iterator's own cursor sits at current, so next() and previous() can
     * step it relatively; false once current came from a note.
     */
    private boolean inSyncWithEvents = true;

    private float current;
    private float endTime;

    public ScenarioStepIterator(Layer layer, DataView data, NoteManager noteManager)
    {
        this.layer = layer;
        this.events = data.getStepIterator(layer);
        this.endTime = data.getEndTimeForLayer(layer);
        this.noteManager = noteManager;

        // The start position is the event iterator's position, not 0 and not a note time.
        current = events.current();
    }

    public boolean hasNext()
    {
		return current < endTime;
	}

    public boolean hasPrevious()
    {
		return current > 0;
	}

    public float next()
    {
		return moveToNext(current,
                          inSyncWithEvents ? events.next() : events.getNextForTime(current),
                          noteManager.getNoteTimeLayerNext(layer, current, false));
	}

    public float previous()
    {
		return moveToPrevious(current,
                              inSyncWithEvents ? events.previous() : events.getPreviousForTime(current),
                              noteManager.getNoteTimeLayerPrev(layer, current, false));
	}

    public float first()
    {
		// first and last consider event times only; notes are never chosen here.
		return moveTo(events.first(), true);
	}

    public float last()
    {
        return moveTo(events.last(), true);
	}

    public float current()
    {
		return current;
	}

    public float getNextForTime(float time)
    {
        // Unlike a plain lookup, this also moves current to the chosen time, always asking events
        // by time rather than by cursor.
        return moveToNext(time,
                          events.getNextForTime(time),
                          noteManager.getNoteTimeLayerNext(layer, time, false));
	}

    public float getPreviousForTime(float time)
    {
        return moveToPrevious(time,
                              events.getPreviousForTime(time),
                              noteManager.getNoteTimeLayerPrev(layer, time, false));
	}

    private float moveToNext(float time, float eventTime, Note next)
    {
    	// The note wins only when it is strictly earlier than the event. For example, event 4.0
    	// and note 3.5 give 3.5 out of sync, while event 3.5 and note 3.5 take the event branch
    	// and stay in sync.
    	if (next != null && !(eventTime <= next.getTime())) {
            moveTo(next.getTime(), false);
        } else {
            moveTo(eventTime, true);
        }

        return current;
    }

    private float moveToPrevious(float time, float eventTime, Note previous)
    {
        // This mirrors moveToNext: the note wins only when it is strictly later than the event.
        // For example, event 2.0 and note 2.5 give 2.5 out of sync.
        if (previous != null && !(eventTime >= previous.getTime())) {
            moveTo(previous.getTime(), false);
        } else {
            moveTo(eventTime, true);
        }

		return current;
	}

    private float moveTo(float current, boolean inSyncWithEvents)
    {
        this.current = current;
        this.inSyncWithEvents = inSyncWithEvents;

        return this.current;
    }
}
