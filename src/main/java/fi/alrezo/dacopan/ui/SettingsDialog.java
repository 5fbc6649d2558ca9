/*
 * Lets the user edit the file's settings, with a list on the left choosing among the MSC, TSC and
 * general panels. It edits a copy of the main frame's GeneralSettings and, in scenario mode, a
 * copy of the current scenario's MSC settings. Nothing reaches the main frame until Accept or
 * Apply, and Cancel only hides the dialog. settingsModeChanged rebuilds all three panels from
 * these copies on each call and puts the selected one in the center.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.settings.GeneralSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SettingsDialog extends JDialog {
	private GeneralSettings tempGeneralSettings;

	/**
	 * Copy of the scenario's MSC settings, made on first need in scenario mode and kept for the
	 * dialog's lifetime; it stays null outside scenario mode.
	 */
	private SettingsMSC tempScenarioItemSettings;

	private MainFrame mainFrame;

	/**
	 * Panel currently in the CENTER region; it is removed before a new one is added.
	 */
	private JPanel settingsPanel;

	private SettingsPanel settingsPanelMSC;

	private SettingsPanelTSC settingsPanelTSC;

	private SettingsPanelGeneral settingsPanelGeneral;

	private JList settingsModesList;

	/**
	 * Indices into settingsModesList, in the order initModeSelector fills it.
	 */
	public static final int MODE_MSC = 0;

	public static final int MODE_TSC = 1;

	public static final int MODE_GENERAL = 2;

	public SettingsDialog(MainFrame mainFrame, String title, boolean modal,
			int initialMode) {
		this(mainFrame, title, modal);
		// Without loaded settings there is no mode list to select in.
		if (tempGeneralSettings == null) {
			return;
		}
		settingsModesList.setSelectedIndex(initialMode);
		// setSelectedIndex fires the list listener only when the index changes, so the rebuild is
		// called here to cover an initialMode that was already selected.
		settingsModeChanged();
	}

	/** Creates new form SettingsDialog */
	public SettingsDialog(MainFrame mainFrame, String title, boolean modal) {
		super(mainFrame, title, modal);

		this.mainFrame = mainFrame;

		setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);

		setPreferredSize(new Dimension(700, 400));
		getContentPane().setLayout(new BorderLayout());

		// With no settings loaded, the error is shown and the constructor stops, leaving the
		// dialog without list or buttons and tempGeneralSettings null.
		if (mainFrame.getSettings() == null) {
			JOptionPane.showMessageDialog(mainFrame, Localization
					.getString("ui.msg_no_file_loaded"), Localization
					.getString("ui.title_error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Edits go to this copy, so Cancel needs no rollback of the main frame's settings.
		tempGeneralSettings = new GeneralSettings(mainFrame.getSettings());

		JPanel buttonPane = new JPanel(new FlowLayout());
		buttonPane.setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);
		JButton acceptSettingsButton = new JButton(Localization
				.getString("ui.button_accept"));
		JButton cancelSettingsButton = new JButton(Localization
				.getString("ui.button_cancel"));
		JButton applySettingsButton = new JButton(Localization
				.getString("ui.button_apply"));

		acceptSettingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				acceptSettingsButtonActionPerformed(false); // no stay visible
			}
		});
		cancelSettingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				cancelSettingsButtonActionPerformed();
			}
		});
		applySettingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				acceptSettingsButtonActionPerformed(true); // stay visible
			}
		});

		buttonPane.add(acceptSettingsButton);
		buttonPane.add(applySettingsButton);
		buttonPane.add(cancelSettingsButton);
		// initModeSelector must run before settingsModeChanged below, which reads the list's
		// selection.
		getContentPane().add(initModeSelector(), BorderLayout.WEST);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		settingsModeChanged();
	}

	private JPanel initModeSelector() {
		// Build the list of settings modes
		String[] listNames = new String[3];

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);

		listNames[0] = Localization.getString("panel.msc.title");
		listNames[1] = Localization.getString("panel.tsc.title");
		listNames[2] = Localization.getString("ui.settings_general");

		settingsModesList = new JList(listNames);
		settingsModesList
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Starts on the panel that matches the main frame's mode, or the general panel if the
		// frame is in neither MSC nor TSC mode. The selection is made before the listener is
		// added, so it triggers no rebuild; the constructor rebuilds once itself.
		if (mainFrame.isInMSCMode()) {
			settingsModesList.setSelectedIndex(0);
		} else if (mainFrame.isInTSCMode()) {
			settingsModesList.setSelectedIndex(1);
		} else {
			settingsModesList.setSelectedIndex(2);
		}

		settingsModesList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent listSelectionEvent) {
				// Intermediate events during a mouse drag are skipped, so the panels are rebuilt
				// once per final choice.
				if (!listSelectionEvent.getValueIsAdjusting())
					settingsModeChanged();
			}
		});

		// This BorderLayout replaces the GridBagLayout the panel was created with.
		BorderLayout panelLayout = new BorderLayout();
		panelLayout.setVgap(5);
		panelLayout.setHgap(5);

		panel.setLayout(panelLayout);

		settingsModesList.setBorder(new BevelBorder(BevelBorder.LOWERED));
		panel.add(settingsModesList, BorderLayout.CENTER);

		panel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return panel;
	}

	/** Replaces the settings being edited and rebuilds the settings panels. */
	public void setSettings(GeneralSettings settings) {
		// The given object is used directly, and the panels are rebuilt on it.
		this.tempGeneralSettings = settings;
		settingsModeChanged();
	}

	public void applySettings() {
		acceptSettingsButtonActionPerformed(true);
	}

	/** Applies all current changes in settings to the current file. */
	private void acceptSettingsButtonActionPerformed(boolean stayVisible) {

		// The MSC panel's updateSettings runs first, so whatever it writes into the settings
		// object it was built on is in place before that object is applied. In scenario mode the
		// scenario copy is copied into the main frame's current MSC settings. Otherwise the
		// general copy becomes the main frame's settings.
		settingsPanelMSC.updateSettings();
		if (mainFrame.isInScenarioMode()) {
			mainFrame.getCurrentMSCSettings().setAllFields(
					tempScenarioItemSettings);
			mainFrame.refreshScenarioSettings();
		}
		else {
			mainFrame.setSettings(tempGeneralSettings);
		}

		settingsPanelGeneral.updateLanguage();

		mainFrame.refreshSettings();

		// Accept passes false and hides the dialog; Apply and applySettings pass true and keep it
		// open.
		setVisible(stayVisible);
	}

	/** Clicking cancel button, closes Dialog without changing. */
	private void cancelSettingsButtonActionPerformed() {
		setVisible(false);
	}

	private void saveAllSettingsButtonActionPerformed() {
		acceptSettingsButtonActionPerformed(true);
		mainFrame.saveAllSettings();
	}

	private void settingsModeChanged() {
		int mode = settingsModesList.getSelectedIndex();

		if (mainFrame.isInScenarioMode()) {
			// A copy, taken once per dialog, so that cancel leaves the scenario's settings as they
			// were and a mode change keeps the edits.
			if (tempScenarioItemSettings == null) {
				tempScenarioItemSettings = new SettingsMSC(mainFrame.getCurrentMSCSettings());
			}
			settingsPanelMSC = new SettingsPanel(mainFrame.getDataView(),
					tempScenarioItemSettings);
		} else {
			settingsPanelMSC = new SettingsPanel(mainFrame.getDataView(),
					tempGeneralSettings);
		}
		// All three panels are rebuilt on each call, even those not shown, so the panel fields
		// used by accept refer to the latest panels.
		settingsPanelTSC = new SettingsPanelTSC(mainFrame.getDataView(),
				tempGeneralSettings, this);
		settingsPanelGeneral = new SettingsPanelGeneral(tempGeneralSettings,
				mainFrame, this);

		// Without this, the old panel would remain a child of the content pane next to the new
		// CENTER panel.
		if (settingsPanel != null) {
			getContentPane().remove(settingsPanel);
		}

		// MSC MODE
		if (mode == MODE_MSC) {
			this.settingsPanel = settingsPanelMSC;
		}
		// TSC MODE
		else if (mode == MODE_TSC) {
			this.settingsPanel = settingsPanelTSC;
			// TSC DISABLED
			if (!mainFrame.isTSCEnabled()) {
				settingsPanel.setEnabled(false);
			}
		}
		// GENERAL SETTINGS MODE
		else {
			this.settingsPanel = settingsPanelGeneral;
		}

		getContentPane().add(settingsPanel, BorderLayout.CENTER);

		settingsPanel.setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);

		settingsPanel.repaint();
		// pack resizes the dialog to the new panel's preferred size.
		this.pack();
	}
}
