package fi.alrezo.dacopan.contsig;

import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.Note;
import fi.alrezo.dacopan.model.NoteManager;
import fi.alrezo.dacopan.ui.CalcYCoord;
import fi.alrezo.dacopan.ui.SettingsMSC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Timer;

/**
 * The animation clock. It holds the current time and tells its listeners of every move. While
 * playing, a Swing timer moves the time on: in linear mode protocol time runs 1 / timeScale
 * seconds per real second, in stepping mode the time follows a line moving progressSpeed pixels
 * per real second along the chart's Y axis. Playing pauses at the end time, and at the next note
 * when note stops are set.
 */
public class AnimationTimeState implements ActionListener
{
	private final List listeners = new ArrayList();
	private final Timer timer;

	private float nowTime = 0;
	private float endTime = 0;

	private SettingsMSC settings;
	private CalcYCoord calc;

	/** The stepping mode position on the Y axis, kept as a float so slow speeds add up. */
	private float nowY;

	/** Real time of the previous timer tick, in nanoseconds. */
	private long lastTick;

	private NoteManager noteStops;
	private Layer noteLayer;

	public AnimationTimeState(int refreshDelay)
	{
		timer = new Timer(refreshDelay, this);
	}

	public void addListener(ControlSignalsListener listener)
	{
		listeners.add(listener);
	}

	public void removeAllListeners()
	{
		listeners.clear();
	}

	public void setRefreshDelay(int delay)
	{
		timer.setDelay(delay);
	}

	/**
	 * Sets the layer settings and chart axis that decide the playing speed, and the end time.
	 */
	public void setSpeed(SettingsMSC settings, CalcYCoord calc, float endTime)
	{
		this.settings = settings;
		this.calc = calc;
		this.endTime = endTime;
		nowY = calc.getYCoordForTime(nowTime);
	}

	/**
	 * Makes playing pause at the notes of the layer; a null manager plays on through notes.
	 */
	public void setNoteStops(NoteManager notes, Layer layer)
	{
		this.noteStops = notes;
		this.noteLayer = layer;
	}

	public float getNowTime()
	{
		return nowTime;
	}

	public float getEndTime()
	{
		return endTime;
	}

	public void setNowTime(float time)
	{
		if (calc != null) {
			nowY = calc.getYCoordForTime(time);
		}
		moveTo(time);
	}

	/** Moves the time and tells the listeners, leaving the Y position as it is. */
	private void moveTo(float time)
	{
		float step = time - nowTime;
		nowTime = time;
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext(); ) {
			((ControlSignalsListener) i.next()).advance(step, time);
		}
	}

	public boolean isPlaying()
	{
		return timer.isRunning();
	}

	public void play()
	{
		if (settings == null || nowTime >= endTime || timer.isRunning()) {
			return;
		}
		lastTick = System.nanoTime();
		timer.start();
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext(); ) {
			((ControlSignalsListener) i.next()).toPlayMode();
		}
	}

	public void pause()
	{
		if (!timer.isRunning()) {
			return;
		}
		timer.stop();
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext(); ) {
			((ControlSignalsListener) i.next()).toPauseMode();
		}
	}

	/**
	 * One timer tick: moves the time by the real time passed since the previous tick.
	 */
	public void actionPerformed(ActionEvent e)
	{
		long now = System.nanoTime();
		float seconds = (now - lastTick) / 1e9f;
		lastTick = now;

		float time;
		if (settings.isLinearMode()) {
			time = nowTime + seconds / settings.getTimeScale();
		} else {
			float y = nowY + seconds * settings.getProgressSpeed();
			time = Math.max(nowTime, calc.getTimeForYCoord((int) y));
			nowY = y;
		}

		boolean stop = false;
		Note note = noteStops == null ? null : noteStops.getNoteTimeLayerNext(noteLayer, nowTime, false);
		if (note != null && note.getTime() <= time) {
			time = note.getTime();
			stop = true;
		}
		if (time >= endTime) {
			time = endTime;
			stop = true;
		}
		if (stop) {
			setNowTime(time);
			pause();
		} else {
			moveTo(time);
		}
	}
}
