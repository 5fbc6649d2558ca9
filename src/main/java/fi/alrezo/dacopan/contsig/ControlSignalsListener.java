package fi.alrezo.dacopan.contsig;

/**
 * Receives the control signals of the animation clock.
 */
public interface ControlSignalsListener
{
	/**
	 * The animation moved by <code>step</code> to the time <code>time</code>.
	 */
	public void advance(float step, float time);

	public void toPlayMode();

	public void toPauseMode();
}
