/*
 * Shows a refresh-delay slider bounded by GeneralSettings.MIN_REFRESH_DELAY and MAX_REFRESH_DELAY,
 * a read-only field describing the delay and refresh rate, and an anti-aliasing checkbox, writing
 * each change straight into the GeneralSettings passed in. Slider changes go through updateValues,
 * which stores the slider value and then reads the delay and rate back from the settings for the
 * display text.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.settings.GeneralSettings;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * Panel dedicated for changing general settings connected to refresh rate.
 * Also it allows to set or unset anti-aliasing.
 */
public class SettingsPanelPerformance extends JPanel {

	private JCheckBox checkboxAliasing;
	private JLabel labelRefreshDelay;
	private JSlider sliderRefreshDelay;
	private JTextField tfRefreshDelay;
	private javax.swing.ButtonGroup buttonGroupScaleButtons;

	private JPanel panelRefreshDelay;
	private JPanel panelTimeScale;
	private JPanel slidersPanel;

	/**
	 * Receives every change at once; there is no separate apply step.
	 */
	private GeneralSettings generalSettings;

	/** Creates new form SettingsPanelPerformance */
	public SettingsPanelPerformance(GeneralSettings generalSettings) {
		this.generalSettings = generalSettings;
		// updateValues is called here because the change listener is attached after the slider's
		// initial setValue, so that first value produces no change event.
		initComponents();
		updateValues();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		buttonGroupScaleButtons = new javax.swing.ButtonGroup();
		slidersPanel = new javax.swing.JPanel();
		panelRefreshDelay = new javax.swing.JPanel();
		labelRefreshDelay = new javax.swing.JLabel();
		sliderRefreshDelay = new javax.swing.JSlider();
		tfRefreshDelay = new javax.swing.JTextField();
		panelTimeScale = new javax.swing.JPanel();
		checkboxAliasing = new javax.swing.JCheckBox();

		setLayout(new java.awt.GridBagLayout());

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 2);

		slidersPanel.setLayout(new java.awt.GridBagLayout());

		panelRefreshDelay.setLayout(new java.awt.GridBagLayout());

		labelRefreshDelay.setText(Localization.getString("panel.settings.performance.option_refresh"));
		labelRefreshDelay.setToolTipText(Localization.getString("panel.settings.performance.refresh_tooltip"));
		panelRefreshDelay.add(labelRefreshDelay, gridBagConstraints1);

		sliderRefreshDelay.setMaximum(GeneralSettings.MAX_REFRESH_DELAY);
		sliderRefreshDelay.setMinimum(GeneralSettings.MIN_REFRESH_DELAY);
		sliderRefreshDelay.setToolTipText(Localization.getString("panel.settings.performance.refresh_tooltip"));
		// The value is set after the bounds, so the slider's model clamps a stored delay that lies
		// outside them; updateValues in the constructor then writes the clamped value back.
		sliderRefreshDelay.setValue(generalSettings.getRefreshDelay());
		sliderRefreshDelay.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				sliderRefreshDelayStateChanged(evt);
			}
		});

		panelRefreshDelay.add(sliderRefreshDelay, gridBagConstraints1);

		tfRefreshDelay.setColumns(10);
		// Display only: the delay changes through the slider, and updateValues rewrites this text.
		tfRefreshDelay.setEditable(false);
		tfRefreshDelay.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		tfRefreshDelay.setToolTipText(Localization.getString("panel.settings.performance.refresh_tooltip"));
		panelRefreshDelay.add(tfRefreshDelay, gridBagConstraints1);

		slidersPanel.add(panelRefreshDelay, new java.awt.GridBagConstraints());

		checkboxAliasing.setSelected(generalSettings.getAntiAliasing());
		checkboxAliasing.setText(Localization.getString("panel.settings.performance.option_antialiasing"));
		checkboxAliasing.setToolTipText(Localization.getString("panel.settings.performance.antialiasing_tooltip"));
		checkboxAliasing.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
		checkboxAliasing.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				checkboxAliasingActionPerformed(evt);
			}
		});

		panelTimeScale.add(checkboxAliasing);

		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		slidersPanel.add(panelTimeScale, gridBagConstraints2);

		add(slidersPanel, new java.awt.GridBagConstraints());

	}//GEN-END:initComponents

	private void checkboxAliasingActionPerformed (java.awt.event.ActionEvent evt) {
		generalSettings.setAntiAliasing(checkboxAliasing.isSelected());
	}

	private void sliderRefreshDelayStateChanged (javax.swing.event.ChangeEvent evt) {
		updateValues();
	}

	private void updateValues() {
		// The value is stored first and then read back, so the text shows the delay and rate as
		// the settings hold them after the update.
		generalSettings.setRefreshDelay(sliderRefreshDelay.getValue());
		tfRefreshDelay.setText(Localization.getString( "panel.settings.performance.display_refresh",
		 	new Integer(generalSettings.getRefreshDelay()), new Integer(generalSettings.getRefreshRate())));
	} // end updateValues

} // end class SettingsPanelPerformance
