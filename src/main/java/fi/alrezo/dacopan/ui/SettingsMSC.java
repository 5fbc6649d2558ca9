package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.VariableDefinition;

/** Contains the settings for a sequence chart. */
public class SettingsMSC implements Cloneable {

	/** Hosts to be displayed in the leftmost and rightmost columns. */
	private Host leftHost, rightHost;

	/** The layer being displayed. */
	private Layer layer;

	/* ******************* Constants ***************************** */
	/** Default visual scale in pixels. */
	public static final int DEFAULT_VISUAL_SCALE = 500;

	/** Maximum visual scale in pixels. */
	public static final int MAX_VISUAL_SCALE = 2000;

	/**
	 * Minimum visual scale in pixels.
	 */
	public static final int MIN_VISUAL_SCALE = 20;

	/** How much to change the slider's value when an arrow key is pressed. */
	public static final int VISUAL_SCALE_SLIDER_STEP = 10;

	/** Maximum number of variables to show in a mini graph and in a label. */
	public static final int MAX_SHOW_VARIABLES = 5;

	/** Maximum number of sequence chart header fields to show. */
	public static final int MAX_SHOW_HEADER_FIELDS = 7;

	/** The default multiplier of the time scale: seconds. */
	public static final int DEFAULT_SCALE_MODE = 1;

	/**
	 * Scale mode ids. getScaleMultiplier maps them to 1, 10, 100 and 1000; for example,
	 * SCALE_MODE_CSECONDS has multiplier 100 and unit "0.01s".
	 */
	public static final int SCALE_MODE_SECONDS = 1;

	public static final int SCALE_MODE_DSECONDS = 2;

	public static final int SCALE_MODE_CSECONDS = 3;

	public static final int SCALE_MODE_MILLISECONDS = 4;

	public static final String SCALE_MODE_MILLISECONDS_UNIT = "ms"; // NOI18N

	public static final String SCALE_MODE_SECONDS_UNIT = "s"; // NOI18N

	public static final String SCALE_MODE_DSECONDS_UNIT = "0.1s"; // NOI18N

	public static final String SCALE_MODE_CSECONDS_UNIT = "0.01s"; // NOI18N

	/* Default time scale value */
	public static final float DEFAULT_TIME_SCALE = 5.0f;

	/**
	 * Bounds for the time scale. setTimeScale itself only rejects values of zero or less.
	 */
	public static final float MAX_TIME_SCALE = 50.0f;

	public static final float MIN_TIME_SCALE = 0.05f;

	/* Font sizes */
	public static final int DEFAULT_FONT_SIZE = 10;

	/**
	 * Font size bounds; setFontSize does not check them.
	 */
	public static final int MIN_FONT_SIZE = 6;

	public static final int MAX_FONT_SIZE = 32;

	/**
	 * Stepping defaults and upper bounds; the setters do not check them.
	 */
	public static final int DEFAULT_MIN_STEPPING = 15;

	public static final int MAX_MIN_STEPPING = 100;

	public static final int DEFAULT_MAX_STEPPING = 100;

	public static final int MAX_MAX_STEPPING = 200;

	/**
	 * Progress speed bounds; setProgressSpeed does not check them.
	 */
	public static final int DEFAULT_PROGRESS_SPEED = 40;

	public static final int MIN_PROGRESS_SPEED = 10;

	public static final int MAX_PROGRESS_SPEED = 800;

	/* ******************* Multiplier Factor ************************* */
	/** The time scale, interpreted according to the scale mode. */
	protected float timeScale = DEFAULT_TIME_SCALE;

	/** The visual scale in pixels. */
	private int visualScale = DEFAULT_VISUAL_SCALE;

	/** Multiplier mode of the time scale: one of the SCALE_MODE_ constants. */
	private int scaleMode = DEFAULT_SCALE_MODE;

	/** Whether the scenario plays automatically. */
	private boolean scenarioAutoPlay = false;

	/* ******************* Variable Metric ******************************* */
	/** The variables to show in the center. */
	private VariableDefinition[] variablesCenter;

	/** The variables to show at the right/left column. */
	private VariableDefinition[] variablesColumns;

	/* ******************* Time Interval *********************************** */
	/** A negative value means no start time is set. */
	private float startTime = -1.0f;

	/** A negative value means no end time is set. */
	private float endTime = -1.0f;

	/* ******************* Animation Play Mode *********************** */
	/** The minimum fixed ticks to step a time change. */
	private int minStepping = DEFAULT_MIN_STEPPING;

	/** The maximum fixed ticks to step a time change. */
	private int maxStepping = DEFAULT_MAX_STEPPING;

	/** Font size for all fonts in this sequence diagram */
	private int fontSize = DEFAULT_FONT_SIZE;

	/** Progress speed of the animation. */
	private int progressSpeed = DEFAULT_PROGRESS_SPEED;

	/**
	 * Whether time stamps are shown; switchShowTimeStamps toggles it.
	 */
	private boolean showTimeStamps = true;

	/** Whether the view is in linear mode. */
	protected boolean linearMode = false;

	/**
	 * All five arguments are required. The arrays are stored as given, not copied.
	 */
	public SettingsMSC(Host leftHost, Host rightHost, Layer layer,
			VariableDefinition[] variablesCenter,
			VariableDefinition[] variablesColumns) {
		super();
		if ((leftHost == null) || (rightHost == null) || (layer == null)
				|| (variablesCenter == null) || (variablesColumns == null))
			throw new IllegalArgumentException("Null parameters not accepted!");

		this.leftHost = leftHost;
		this.rightHost = rightHost;
		this.layer = layer;
		this.variablesCenter = variablesCenter;
		this.variablesColumns = variablesColumns;
	}

	/**
	 * Copies every field except startTime and endTime, so the copy has no time interval set.
	 * Hosts, layer and definitions are shared; only the arrays are new.
	 */
	public SettingsMSC(SettingsMSC settings) {
		if (settings == null)
			throw new IllegalArgumentException("Null parameters not accepted!");

		scenarioAutoPlay = settings.getScenarioAutoPlay();
		timeScale = settings.getTimeScale(); // time value
		scaleMode = settings.getScaleMode(); // multiplier to Time Scale
		leftHost = settings.getLeftHost();
		rightHost = settings.getRightHost();
		layer = settings.getLayer();
		visualScale = settings.getVisualScale(); // Pixels
		fontSize = settings.getFontSize();
		maxStepping = settings.getMaxStepping();
		minStepping = settings.getMinStepping();
		progressSpeed = settings.getProgressSpeed();
		showTimeStamps = settings.showTimeStamps();
		linearMode = settings.isLinearMode();
		// New arrays holding the same definitions
		variablesCenter = copyArray(settings.getVariablesCenter());
		variablesColumns = copyArray(settings.getVariablesColumns());
	}

	/**
	 * Returns a new array holding the same definitions as the given one.
	 */
	private VariableDefinition[] copyArray(VariableDefinition[] table) {
		// Throws NullPointerException on a null table. The elements are shared, but replacing an
		// element in one array leaves the other unchanged.
		VariableDefinition[] tableNew = new VariableDefinition[table.length];
		for (int i = 0; i < table.length; i++) {
			tableNew[i] = table[i];
		}
		return tableNew;
	}

	/* ******************* Getter and Setter ******************* */
	/** Returns the left host to display. */
	public Host getLeftHost() {
		return leftHost;
	}

	/** Returns the right host to display. */
	public Host getRightHost() {
		return rightHost;
	}

	/** Returns the layer to display. */
	public Layer getLayer() {
		return layer;
	}

	public int getScaleMode() {
		return scaleMode;
	}

	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}

	public float getTimeScale() {
		return timeScale;
	}

	public void setTimeScale(float timeScale) {
		// Zero is rejected as well as negative values.
		if (timeScale <= 0)
			throw new IllegalArgumentException("Scale cannot be negative or"
					+ " zero!");
		this.timeScale = timeScale;
	}

	public int getVisualScale() {
		return visualScale;
	}

	public void setVisualScale(int visualScale) { // in Pixels
		if (visualScale <= 0)
			throw new IllegalArgumentException("Scale cannot be zero or"
					+ " negative!");
		this.visualScale = visualScale;
	}

	public VariableDefinition[] getVariablesCenter() {
		return variablesCenter;
	}

	public void setVariablesCenter(VariableDefinition[] variablesCenter) {
		this.variablesCenter = variablesCenter;
	}

	public VariableDefinition[] getVariablesColumns() {
		return variablesColumns;
	}

	public void setVariablesColumns(VariableDefinition[] variablesColumns) {
		this.variablesColumns = variablesColumns;
	}

	/**
	 * Returns the start time for this view. A negative value means no start
	 * time is set.
	 */
	public float getStartTime() {
		return startTime;
	}

	/**
	 * Sets the start time for this view.
	 */
	public void setStartTime(float startTime) {
		if (startTime < 0)
			throw new IllegalArgumentException("Start time cannot be negative!");
		// The order is checked only while both times are set. Example: with start 2 and end 5,
		// setStartTime(6) throws and setStartTime(4) is accepted.
		if ((this.startTime >= 0) && (endTime > 0) && (startTime > endTime))
			throw new IllegalArgumentException("Cannot change start time to be"
					+ " after end time!");

		this.startTime = startTime;
	}

	/**
	 * Returns the end time for this view. A negative value means no end time
	 * is set.
	 */
	public float getEndTime() {
		return endTime;
	}

	public void setScenarioAutoPlay(boolean autoPlay) {
		scenarioAutoPlay = autoPlay;
	}

	public boolean getScenarioAutoPlay() {
		return scenarioAutoPlay;
	}

	/**
	 * Returns the multiplier for the current scale mode.
	 */
	public int getScaleMultiplier() {
		return getScaleMultiplier(scaleMode);
	}

	/**
	 * Returns the multiplier for the given scale mode factor.
	 */
	public static int getScaleMultiplier(int scaleMode) {
		switch (scaleMode) {
		case SCALE_MODE_SECONDS:
			return 1;
		case SCALE_MODE_DSECONDS:
			return 10;
		case SCALE_MODE_CSECONDS:
			return 100;
		case SCALE_MODE_MILLISECONDS:
			return 1000;
		default:
			// setScaleMode accepts any int, so an invalid mode is only detected here.
			throw new RuntimeException("Illegal scale mode!"); // NOI18N
		}
	}

	/**
	 * Returns the unit as a String for the current scale mode unit factor.
	 */
	public String getScaleMultiplierUnit() {
		return getScaleMultiplierUnit(scaleMode);
	}

	/**
	 * Returns the unit as a String for the given scale mode unit factor.
	 */
	public static String getScaleMultiplierUnit(int scaleMode) {
		switch (scaleMode) {
		case SCALE_MODE_SECONDS:
			return SCALE_MODE_SECONDS_UNIT;
		case SCALE_MODE_DSECONDS:
			return SCALE_MODE_DSECONDS_UNIT;
		case SCALE_MODE_CSECONDS:
			return SCALE_MODE_CSECONDS_UNIT;
		case SCALE_MODE_MILLISECONDS:
			return SCALE_MODE_MILLISECONDS_UNIT;
		default:
			throw new RuntimeException("Illegal scale mode!"); // NOI18N
		}
	}

	/** Sets the end time for this view. */
	public void setEndTime(float endTime) {
		// The start time must be set first, and the end must be strictly after it. Example: with
		// start 2, setEndTime(2) throws and setEndTime(2.5f) is accepted.
		if (startTime < 0)
			throw new IllegalStateException("Must set start time before end"
					+ " time!");
		if (endTime <= 0)
			throw new IllegalArgumentException("End time cannot be zero or"
					+ " negative!");
		if (endTime <= startTime)
			throw new IllegalArgumentException("Cannot change end time to be"
					+ " before start time!");

		this.endTime = endTime;
	}

	public void setMinStepping(int minStepping) {
		this.minStepping = minStepping;
	}

	public int getMinStepping() {
		return this.minStepping;
	}

	public void setMaxStepping(int maxStepping) {
		this.maxStepping = maxStepping;
	}

	public int getMaxStepping() {
		return this.maxStepping;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontSize() {
		return this.fontSize;
	}

	public void setLayer(Layer currentLayer) {
		this.layer = currentLayer;
	}

	public void setProgressSpeed(int progressSpeed) {
		this.progressSpeed = progressSpeed;
	}

	public int getProgressSpeed() {
		return this.progressSpeed;
	}

	@Override
	public Object clone() {
		// Built with the copy constructor rather than super.clone(), so no
		// CloneNotSupportedException can occur; like that constructor, the time interval is not
		// copied.
		return new SettingsMSC(this);
	}

	/** Copies all fields from the given settings. */
	public void setAllFields(SettingsMSC settings) {
		// Unlike the copy constructor this also copies startTime and endTime. A null argument
		// throws NullPointerException.
		this.leftHost = settings.leftHost;
		this.rightHost = settings.rightHost;
		this.layer = settings.layer;
		this.timeScale = settings.timeScale;
		this.visualScale = settings.visualScale;
		this.scaleMode = settings.scaleMode;
		this.scenarioAutoPlay = settings.scenarioAutoPlay;
		this.startTime = settings.startTime;
		this.endTime = settings.endTime;
		this.fontSize = settings.fontSize;
		this.minStepping = settings.minStepping;
		this.maxStepping = settings.maxStepping;
		this.progressSpeed = settings.progressSpeed;
		this.linearMode = settings.linearMode;
		this.showTimeStamps = settings.showTimeStamps;

		// New arrays holding the same definitions (see constructor)
		this.variablesCenter = copyArray(settings.variablesCenter);
		this.variablesColumns = copyArray(settings.variablesColumns);
	}

	/* ******************* Panel Run Mode Time and Progress ***************** */
	public boolean showTimeStamps() {
		return showTimeStamps;
	}

	/**
	 * Returns the new value.
	 */
	public boolean switchShowTimeStamps() {
		showTimeStamps = !showTimeStamps;
		return showTimeStamps;
	}

	public boolean isLinearMode() {
		return linearMode;
	}

	public void setLinearMode(boolean mode) {
		linearMode = mode;
	}
}
