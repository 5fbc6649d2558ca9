package fi.alrezo.dacopan.model;

import fi.alrezo.dacopan.scenario.Saveable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

/**
 * Keeps layer notes as time-sorted lists per layer, encapsulation notes keyed by tree root, and
 * transfer unit notes keyed by the unit.
 */
public class NoteManager implements Saveable
{

	/**
	 *  notes added by the user. A hashmap containing layer =&gt; LinkedList of notes per time
	 */
	protected Map notesMsc = new HashMap();

	/**
	 *  notes added by the user. A hashmap containing send =&gt; note of encapsulation tree
	 */
	protected Map notesEnc = new HashMap();

	/**
	 *  notes added by the user. A hashmap containing send =&gt; note of transfer unit tree
	 */
	protected Map notesTsc = new HashMap();

	public void addNoteTimeLayer(Note note)
	{
		LinkedList notes = this.getNotesForLayer(note.getLayer());

		notes.add(note);
		// The list stays sorted by time, which the prev, next and range lookups rely on. The sort
		// is stable, so a note with an equal time goes after existing ones.
		Collections.sort(notes);
	}

	public void deleteNote(Note note) throws IllegalArgumentException
	{

		if (note.getLayer() != null)
		{

			LinkedList notes = this.getNotesForLayer(note.getLayer());

			if (!notes.contains(note))
			{
				throw new IllegalArgumentException("Note not found in its layer's linked list!");
			}

			notes.remove(note);

		}
		else if (note.getTransferUnit() != null)
		{

			// Encapsulation notes are keyed by the tree root, so any unit of the same tree reaches
			// the same note; only that very note is removed from there, and a unit note of the same
			// tree goes on to the tsc map.
			if (this.notesEnc.get(note.getTransferUnit().getRoot()) == note)
			{
				this.notesEnc.remove(note.getTransferUnit().getRoot());
			}
			else
			{

				// A note found in neither map is ignored without an exception.
				if (this.notesTsc.containsKey(note.getTransferUnit()) && this.notesTsc.remove(note.getTransferUnit()) != note)
				{
					throw new IllegalArgumentException("Note not found in tsc note hashmap!");
				}
			}

		}
		else
		{

			throw new IllegalArgumentException("Illegal instance of Note: both layer and transferUnit references were null. How did you even construct this monster? :)");
		}
	}

	/**
	 * Gets the note on given layer with largest time smaller than (or, if
	 * allowed, equal to) the time parameter.
	 * 
	 * @param l
	 * @param time
	 * @param isEqualAllowed
	 * @return the note or null if not found
	 */
	public Note getNoteTimeLayerPrev(Layer l, float time, boolean isEqualAllowed)
	{
		// Scans from the end, so the first match is the latest note before (or at) the given time.
		ListIterator iter = this.getNotesForLayer(l).listIterator(this.getNotesForLayer(l).size());
		while (iter.hasPrevious())
		{
			Note note = (Note) iter.previous();
			if (isEqualAllowed ? note.getTime() <= time : note.getTime() < time)
			{
				return note;
			}
		}
		return null;
	}

	/**
	 * Gets the note on given layer with smallest time larger than (or, if
	 * allowed, equal to) the time parameter.
	 * 
	 * @param l
	 * @param time
	 * @param isEqualAllowed
	 * @return the note or null if not found
	 */
	public Note getNoteTimeLayerNext(Layer l, float time, boolean isEqualAllowed)
	{
		ListIterator iter = this.getNotesForLayer(l).listIterator();

		while (iter.hasNext())
		{
			Note note = (Note) iter.next();

			if (isEqualAllowed ? note.getTime() >= time : note.getTime() > time)
			{
				return note;
			}
		}

		return null;
	}

	/**
	 * Creates and stores an empty list on first access, so a lookup for any layer adds an entry to
	 * notesMsc.
	 */
	public LinkedList getNotesForLayer(Layer l)
	{
		LinkedList result = (LinkedList) this.notesMsc.get(l);

		if (result == null)
		{
			result = new LinkedList();
			this.notesMsc.put(l, result);
		}

		return result;
	}

	public Collection getNotesInTimeRange(Layer l, float from, float to)
	{

		LinkedList notes = this.getNotesForLayer(l);
		Collection result = new LinkedList();

		for (ListIterator iter = notes.listIterator(); iter.hasNext();)
		{

			Note n = (Note) iter.next();
			// Stops at the first note past the upper bound, relying on the sort. Example: times 1,
			// 2, 5 with range 2 to 4 return [2] and stop at 5.
			if (n.getTime() >= from && n.getTime() <= to)
			{
				result.add(n);
			}
			else if (n.getTime() > to)
			{
				break;
			}
		}
		return result;
	}

	public void addNoteEnc(Note note)
	{
		// Replaces any earlier encapsulation note for the same tree.
		this.notesEnc.put(note.getTransferUnit().getRoot(), note);
	}

	public Note getNoteEnc(TransferUnit t)
	{
		return (Note) this.notesEnc.get(t.getRoot());
	}

	public void addNoteTsc(Note note)
	{
		this.notesTsc.put(note.getTransferUnit(), note);
	}

	public Note getNoteTsc(TransferUnit t)
	{
		return (Note) this.notesTsc.get(t);
	}

	public Object getData()
	{
		// The manager itself is what gets saved.
		return this;
	}

	public void setData(Object o)
	{
		// Adopts the other manager's maps by reference; any object other than a NoteManager throws
		// ClassCastException.
		this.notesMsc = ((NoteManager) o).getNotesMsc();
		this.notesEnc = ((NoteManager) o).getNotesEnc();
		this.notesTsc = ((NoteManager) o).getNotesTsc();
	}

	public Map getNotesMsc()
	{
		return this.notesMsc;
	}

	public Map getNotesTsc()
	{
		return this.notesTsc;
	}

	public Map getNotesEnc()
	{
		return this.notesEnc;
	}
}
