package fi.alrezo.dacopan.model;

/**
 * Iterates through events using different rules.
 */
public interface StepIterator
{
	/**
	 * Returns true if this iterator has an element after the current one.
	 */
	public boolean hasNext();

	/**
	 * Returns true if this iterator has an element before the current one.
	 */
	public boolean hasPrevious();
	
	/**
	 * Moves to the next element and returns it.
	 */
	public float next();
	
	/**
	 * Moves to the previous element and returns it.
	 */
	public float previous();
	
	/**
	 * Moves to the first element and returns the new current element.
	 * @return the current element after the call
	 */
	public float first();
	
	/**
	 * Moves to the last element and returns the new current element.
     * @return the current element after the call
	 */
	public float last();
	
	/**
	 * Returns the position reached by the last move without moving. Implementations may also move
	 * on getNextForTime and getPreviousForTime, so this is not only set by next and previous.
	 */
	public float current();
	
	/**
	 * Returns the next event after the specified time.
	 */
	public float getNextForTime(float time);
	
	/**
	 * Returns the previous event before the specified time.
	 */
	public float getPreviousForTime(float time);
}
