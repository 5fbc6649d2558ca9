package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.contsig.AnimationTimeState;
import fi.alrezo.dacopan.contsig.ControlSignalsListener;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.ENCTreeModel;
import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.NoteManager;
import fi.alrezo.dacopan.model.Protocol;
import fi.alrezo.dacopan.model.ScenarioStepIterator;
import fi.alrezo.dacopan.model.StepIterator;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.pef.XMLProtocolEventsReader;
import fi.alrezo.dacopan.scenario.Saveable;
import fi.alrezo.dacopan.scenario.ScenarioFile;
import fi.alrezo.dacopan.settings.GeneralSettings;
import fi.alrezo.dacopan.ui.tsc.LegendPanel;
import fi.alrezo.dacopan.ui.tsc.MainPanel;
import fi.alrezo.dacopan.ui.tsc.PacketInfoPanel;
import fi.alrezo.dacopan.ui.tsc.SettingsTSC;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The main window of the animator. It holds the loaded data, notes and settings, the animation
 * clock, and puts the views of the current mode into the user interface.
 */
public class MainFrame extends JFrame implements ControlSignalsListener {

	private static final int VIEW_NONE = 0;
	private static final int VIEW_MSC = 1;
	private static final int VIEW_ENC = 2;
	private static final int VIEW_TSC = 3;

	/** The file all settings are saved in, in the user's home directory. */
	private static final String SETTINGS_FILE_NAME = ".dacopan-settings.sce";

	private static JFileChooser fileChooser;

	private final UserInterface ui;

	private final FileInformation fileInformation = new FileInformation();

	private final AnimationTimeState animationTimeState =
			new AnimationTimeState(GeneralSettings.DEFAULT_REFRESH_DELAY);

	private DataView dataView = new DataView();

	private NoteManager noteManager = new NoteManager();

	/** Null until a file is open. */
	private GeneralSettings settings;

	/** 0 before a file is open, 1 explore, 2 scenario. */
	private int mode = 0;

	private int viewMode = VIEW_NONE;

	private Layer currentLayer;

	/** In scenario mode, the copy of the current layer's settings that the views use. */
	private SettingsMSC scenarioSettings;

	private TransferUnit currentENCUnit;

	private MSCPanel mscPanel;

	private MainPanel tscPanel;

	private AnimationSequenceDialog sequenceDialog;

	private StatusBar.TimePanel timePanel;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MainFrame().setVisible(true);
			}
		});
	}

	public MainFrame() {
		ui = new UserInterface(this);
		ui.refresh();
	}

	/** The one file chooser of the program, without the filters of its earlier use. */
	public static JFileChooser getFileChooser() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser(new File("."));
		}
		fileChooser.resetChoosableFileFilters();
		return fileChooser;
	}

	public DataView getDataView() {
		return dataView;
	}

	public NoteManager getNoteManager() {
		return noteManager;
	}

	public FileInformation getFileInformation() {
		return fileInformation;
	}

	public AnimationTimeState getAnimationTimeState() {
		return animationTimeState;
	}

	/** The settings of the open file, null while no file is open. */
	public GeneralSettings getSettings() {
		return settings;
	}

	/** Takes a copy, so that the settings dialog's later edits stay its own. */
	public void setSettings(GeneralSettings settings) {
		this.settings = new GeneralSettings(settings);
		fileInformation.setModified(true);
	}

	public int getMode() {
		return mode;
	}

	public boolean isInExploreMode() {
		return mode == 1;
	}

	public boolean isInScenarioMode() {
		return mode == 2;
	}

	public boolean isInMSCMode() {
		return viewMode == VIEW_MSC;
	}

	public boolean isInENCMode() {
		return viewMode == VIEW_ENC;
	}

	public boolean isInTSCMode() {
		return viewMode == VIEW_TSC;
	}

	/** The TSC view needs the transport layer (id 2) with the TCP protocol. */
	public boolean isTSCEnabled() {
		Layer layer = dataView.getLayerById(2);
		if (layer != null) {
			for (Iterator i = layer.getProtocols().iterator(); i.hasNext();) {
				if (((Protocol) i.next()).getRawName().equalsIgnoreCase("tcp")) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isInPlayMode() {
		return isInTSCMode() ? tscPanel.isPlaying() : animationTimeState.isPlaying();
	}

	public boolean isPaused() {
		return !isInPlayMode();
	}

	public Layer getCurrentLayer() {
		return currentLayer;
	}

	/** The settings of the current layer; in scenario mode the scenario's own copy. */
	public SettingsMSC getCurrentMSCSettings() {
		return isInScenarioMode() ? scenarioSettings : settings.getSettingsMSC(currentLayer);
	}

	public TransferUnit getCurrentENCUnit() {
		return currentENCUnit;
	}

	public MSCPanel getMSCPanel() {
		return mscPanel;
	}

	public boolean isAnimationSequenceDialogActive() {
		return sequenceDialog != null && sequenceDialog.isVisible();
	}

	/** Shows the animation sequence dialog again after the user closed it. */
	public void restoreAnimationSequenceDialog() {
		if (sequenceDialog != null) {
			sequenceDialog.refresh();
			sequenceDialog.setVisible(true);
		}
		refreshUI();
	}

	public void setFileModified(boolean modified) {
		fileInformation.setModified(modified);
	}

	public void refreshUI() {
		ui.refresh();
		if (sequenceDialog != null) {
			sequenceDialog.refresh();
		}
	}

	public void recreateUI() {
		ui.recreateUI();
	}

	/**
	 * Opens a protocol events file (.pef) or a scenario (.sce) and shows the MSC view of its
	 * default layer. A file that fails throws, and the program stays as it was.
	 */
	public void loadAnimationFile(File file) throws Exception {
		DataView newView = new DataView();
		NoteManager newNotes = new NoteManager();
		GeneralSettings newSettings = new GeneralSettings();
		boolean isScenario = file.getName().toLowerCase().endsWith(".sce");
		if (isScenario) {
			new ScenarioFile(file).load(Arrays.asList(new Saveable[] { newNotes, newSettings }), newView, null);
		} else {
			Reader reader = new FileReader(file);
			try {
				new XMLProtocolEventsReader().read(reader, newView, null);
			} finally {
				reader.close();
			}
		}
		if (newView.getHosts().size() < 2 || newView.getLayers().isEmpty()) {
			throw new IOException("No protocol data in " + file);
		}
		if (newSettings.getListSettingsMSC().isEmpty()) {
			fillDefaultSettings(newSettings, newView);
		}

		pauseAnimation();
		closeSequenceDialog();
		dataView = newView;
		noteManager = newNotes;
		settings = newSettings;
		fileInformation.setFile(file, isScenario ? FileInformation.SCENARIO_FILE
				: FileInformation.PROTOCOL_EVENTS_FILE);
		fileInformation.setModified(false);
		mode = 1;
		currentLayer = settings.getDefaultLayer();
		animationTimeState.setRefreshDelay(settings.getRefreshDelay());
		setupAnimationModeMSC(getCurrentMSCSettings(), true);
	}

	/**
	 * Saves the scenario. An open protocol events file, or Save As, asks for a new .sce file.
	 */
	public void saveAnimationFile(boolean saveAs) {
		File target = fileInformation.getFile();
		if (saveAs || !fileInformation.isScenarioFile()) {
			JFileChooser chooser = getFileChooser();
			chooser.setFileFilter(new DaCoPAnFileFilter("sce", Localization.getString("ui.filetype_animseq")));
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			target = chooser.getSelectedFile();
			if (!target.getName().toLowerCase().endsWith(".sce")) {
				target = new File(target.getPath() + ".sce");
			}
		}
		try {
			saveAnimationFile(target);
		} catch (Exception e) {
			showError("mainframe.msg_saving_failed");
		}
	}

	/**
	 * Writes the protocol data, the notes and the settings into the scenario file.
	 */
	public void saveAnimationFile(File target) throws Exception {
		pauseAnimation();
		File current = fileInformation.getFile();
		ScenarioFile scenario;
		if (fileInformation.isScenarioFile()) {
			if (!target.equals(current)) {
				Files.copy(current.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			scenario = new ScenarioFile(target);
		} else {
			Reader reader = new FileReader(current);
			try {
				scenario = new ScenarioFile(target, reader);
			} finally {
				reader.close();
			}
		}
		scenario.save(Arrays.asList(new Saveable[] { noteManager, settings }));
		fileInformation.setFile(target, FileInformation.SCENARIO_FILE);
		fileInformation.setModified(false);
		refreshUI();
	}

	public void saveAllSettings() {
		try {
			new ScenarioFile(getSettingsFile(), Collections.singletonList((Saveable) settings));
		} catch (Exception e) {
			showError("mainframe.msg_saving_failed");
		}
	}

	/**
	 * Reads the saved settings into the given ones. Settings that do not fit the open data are
	 * refused with a message, and the given settings stay as they were.
	 */
	public void loadAllSettings(GeneralSettings generalSettings) {
		GeneralSettings loaded = new GeneralSettings();
		try {
			new ScenarioFile(getSettingsFile()).load(Collections.singletonList((Saveable) loaded), dataView, null);
		} catch (FileNotFoundException e) {
			showError("mainframe.msg_settings_not_found");
			return;
		} catch (Exception e) {
			showError("mainframe.msg_settings_do_not_fit");
			return;
		}
		if (!fitsData(loaded)) {
			showError("mainframe.msg_settings_do_not_fit");
			return;
		}
		generalSettings.setData(loaded);
	}

	/** Fills the settings with the defaults for the open data. */
	public void applyDefaultSettings(GeneralSettings generalSettings) {
		fillDefaultSettings(generalSettings, dataView);
	}

	/**
	 * Shows the views again with the current settings.
	 */
	public void refreshSettings() {
		animationTimeState.setRefreshDelay(settings.getRefreshDelay());
		if (isInMSCMode()) {
			setupAnimationModeMSC(getCurrentMSCSettings(), false);
		} else if (isInTSCMode()) {
			setupAnimationModeTSC();
		} else {
			refreshUI();
		}
	}

	/** Applies the scenario's own settings to the MSC view. */
	public void refreshScenarioSettings() {
		if (isInMSCMode()) {
			setupAnimationModeMSC(scenarioSettings, false);
		}
	}

	/**
	 * @param newMode 1 explore, 2 scenario
	 */
	public void setAnimatorMode(int newMode) {
		pauseAnimation();
		mode = newMode;
		if (isInScenarioMode()) {
			scenarioSettings = new SettingsMSC(settings.getSettingsMSC(currentLayer));
			sequenceDialog = new AnimationSequenceDialog(this);
			// Beside the main window, or at the screen's right edge when there is no room.
			Rectangle screen = getGraphicsConfiguration().getBounds();
			sequenceDialog.setLocation(Math.min(getX() + getWidth(),
					screen.x + screen.width - sequenceDialog.getWidth()), getY());
			sequenceDialog.setVisible(true);
		} else {
			scenarioSettings = null;
			closeSequenceDialog();
		}
		if (isInMSCMode()) {
			setupAnimationModeMSC(getCurrentMSCSettings(), false);
		} else {
			refreshUI();
		}
	}

	public void changeLayer(Layer layer) {
		pauseAnimation();
		currentLayer = layer;
		if (isInScenarioMode()) {
			scenarioSettings = new SettingsMSC(settings.getSettingsMSC(layer));
		}
		setupAnimationModeMSC(getCurrentMSCSettings(), false);
	}

	/**
	 * Shows the message sequence chart, its units in flight and its note panel.
	 *
	 * @param rewind whether the animation starts from time 0 instead of the current time
	 */
	public void setupAnimationModeMSC(SettingsMSC mscSettings, boolean rewind) {
		pauseAnimation();
		float time = rewind ? 0 : animationTimeState.getNowTime();
		viewMode = VIEW_MSC;
		currentENCUnit = null;
		tscPanel = null;

		mscPanel = new MSCPanel(this, mscSettings);
		UFOPanel ufoPanel = new UFOPanel(this, mscSettings);
		NotePanel notePanel = new NotePanel(this, mscSettings.getLayer());

		animationTimeState.removeAllListeners();
		animationTimeState.addListener(mscPanel);
		animationTimeState.addListener(ufoPanel);
		animationTimeState.addListener(notePanel);
		animationTimeState.addListener(this);
		animationTimeState.setSpeed(mscSettings, mscPanel.getCalcYCoord(),
				dataView.getEndTimeForLayer(mscSettings.getLayer()));
		animationTimeState.setNoteStops(isInScenarioMode() && !mscSettings.getScenarioAutoPlay()
				? noteManager : null, mscSettings.getLayer());

		ui.setMainPanel(mscPanel);
		ui.setUfoPanel(ufoPanel);
		ui.setNotePanel(notePanel);
		showTimePanel();
		animationTimeState.setNowTime(time);
		refreshUI();
	}

	/** Goes back to the MSC view at the same time. */
	public void continueAnimationModeMSC() {
		setupAnimationModeMSC(getCurrentMSCSettings(), false);
	}

	/** Shows the encapsulation tree of the unit with the note of its tree. */
	public void setupAnimationModeENC(TransferUnit unit) {
		pauseAnimation();
		viewMode = VIEW_ENC;
		currentENCUnit = unit;
		ui.setMainPanel(new ENCPanel(this, new ENCTreeModel(unit, dataView)));
		ui.setNotePanel(new NotePanel(this, unit));
		showTimePanel();
		refreshUI();
	}

	/** Shows the TCP time-sequence chart with its packet info and legend. */
	public void setupAnimationModeTSC() {
		pauseAnimation();
		viewMode = VIEW_TSC;
		PacketInfoPanel infoPanel = new PacketInfoPanel(this);
		tscPanel = new MainPanel(this, dataView, infoPanel);
		ui.setMainPanel(tscPanel);
		ui.setUfoPanel(infoPanel);
		ui.setNotePanel(new LegendPanel(settings.getSettingsTSC()));
		showTimePanel();
		refreshUI();
	}

	public void playAnimation() {
		if (isInTSCMode()) {
			tscPanel.toPlayMode();
			refreshUI();
		} else {
			animationTimeState.play();
		}
	}

	public void pauseAnimation() {
		if (isInTSCMode()) {
			if (tscPanel.isPlaying()) {
				tscPanel.toPauseMode();
			}
		} else {
			animationTimeState.pause();
		}
	}

	public void rewindAnimation() {
		if (isInTSCMode()) {
			tscPanel.toStart();
		} else {
			animationTimeState.pause();
			animationTimeState.setNowTime(0);
		}
	}

	public void fastForwardAnimation() {
		if (isInTSCMode()) {
			tscPanel.toEnd();
		} else {
			animationTimeState.pause();
			animationTimeState.setNowTime(animationTimeState.getEndTime());
		}
	}

	/**
	 * Steps to the next (direction 1) or previous (-1) event time; in scenario mode notes are
	 * stops too.
	 */
	public void stepInAnimation(int direction) {
		if (isInTSCMode()) {
			if (direction > 0) {
				tscPanel.stepForward();
			} else {
				tscPanel.stepBackward();
			}
			return;
		}
		animationTimeState.pause();
		StepIterator steps = isInScenarioMode() ? new ScenarioStepIterator(currentLayer, dataView, noteManager)
				: dataView.getStepIterator(currentLayer);
		float now = animationTimeState.getNowTime();
		animationTimeState.setNowTime(direction > 0 ? steps.getNextForTime(now) : steps.getPreviousForTime(now));
	}

	public void advance(float step, float time) {
	}

	public void toPlayMode() {
		refreshUI();
	}

	/**
	 * Called when an animation stops by itself or is paused: only the frame's own controls
	 * follow. The TSC animation calls this from its own thread.
	 */
	public void toPauseMode() {
		if (SwingUtilities.isEventDispatchThread()) {
			refreshUI();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refreshUI();
				}
			});
		}
	}

	/** Ends the program. */
	public void dispose() {
		super.dispose();
		System.exit(0);
	}

	/** The TSC view starts at time 0 and sets its own time through {@link #setTSCTime}. */
	private void showTimePanel() {
		timePanel = new StatusBar.TimePanel(this);
		if (!isInTSCMode()) {
			animationTimeState.addListener(timePanel);
			timePanel.stepTo(animationTimeState.getNowTime());
		}
		ui.setTimePanel(timePanel);
	}

	/** Shows the time of the TSC animation in the status bar. */
	public void setTSCTime(float time) {
		timePanel.stepTo(time);
	}

	private void closeSequenceDialog() {
		if (sequenceDialog != null) {
			sequenceDialog.dispose();
			sequenceDialog = null;
		}
	}

	private void showError(String key) {
		JOptionPane.showMessageDialog(this, Localization.getString(key),
				Localization.getString("ui.title_error"), JOptionPane.ERROR_MESSAGE);
	}

	private static File getSettingsFile() {
		return new File(System.getProperty("user.home"), SETTINGS_FILE_NAME);
	}

	/**
	 * A settings object per layer, between the first two hosts with no variables chosen, and
	 * default TSC settings.
	 */
	private static void fillDefaultSettings(GeneralSettings generalSettings, DataView view) {
		Host left = (Host) view.getHosts().get(0);
		Host right = (Host) view.getHosts().get(1);
		generalSettings.clearSettingsMSC();
		for (Iterator i = view.getLayers().iterator(); i.hasNext();) {
			generalSettings.addSettingsMSC(new SettingsMSC(left, right, (Layer) i.next(),
					new VariableDefinition[0], new VariableDefinition[0]));
		}
		generalSettings.setSettingsTSC(new SettingsTSC());
	}

	/**
	 * Whether every reference in the loaded settings was found in the open data, and every layer
	 * has its settings.
	 */
	private boolean fitsData(GeneralSettings loaded) {
		if (loaded.getDefaultLayer() == null) {
			return false;
		}
		for (Iterator i = loaded.getListSettingsMSC().iterator(); i.hasNext();) {
			SettingsMSC layerSettings = (SettingsMSC) i.next();
			if (layerSettings.getLayer() == null || layerSettings.getLeftHost() == null
					|| layerSettings.getRightHost() == null
					|| !hasProtocols(layerSettings.getVariablesCenter())
					|| !hasProtocols(layerSettings.getVariablesColumns())) {
				return false;
			}
		}
		for (Iterator i = dataView.getLayers().iterator(); i.hasNext();) {
			if (loaded.getSettingsMSC((Layer) i.next()) == null) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasProtocols(VariableDefinition[] variables) {
		for (int i = 0; i < variables.length; i++) {
			if (variables[i].getProtocol() == null) {
				return false;
			}
		}
		return true;
	}
}
