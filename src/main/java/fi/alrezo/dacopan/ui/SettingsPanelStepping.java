/*
 * Builds a panel of four sliders, each echoed in a read-only text field, for an MSC settings
 * object's minimum stepping, maximum stepping, progress speed and font size. Every slider change
 * is written straight into auxSettingsMSC. In general mode, updateSettings then copies those four
 * values into each SettingsMSC that GeneralSettings lists, while scenario mode edits only the
 * object passed in. The sliders are chained: font size and variable count set the lowest allowed
 * minimum stepping, and minimum stepping sets the lowest allowed maximum stepping. So one change
 * can clamp the sliders further down the chain and fire their listeners.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.settings.GeneralSettings;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class SettingsPanelStepping extends JPanel {

	/**
	 * Object the slider listeners write into: the default layer's settings in general mode, or the
	 * caller's scenario settings in scenario mode.
	 */
	private SettingsMSC auxSettingsMSC;
	/**
	 * Null in scenario mode; it is only dereferenced on paths guarded by !scenarioMode.
	 */
	private GeneralSettings generalSettings;
	private boolean scenarioMode;

	private JLabel labelMinStepping;
	private JSlider sliderMinStepping;
	private JTextField tfMinStepping;
	private JLabel labelMaxStepping;
	private JSlider sliderMaxStepping;
	private JTextField tfMaxStepping;
	private JLabel labelProgressSpeed;
	private JSlider sliderProgressSpeed;
	private JTextField tfProgressSpeed;
	private JLabel labelFontSize;
	private JSlider sliderFontSize;
	private JTextField tfFontSize;

	public SettingsPanelStepping(GeneralSettings generalSettings) {
		this.generalSettings = generalSettings;
		this.scenarioMode = false;
		auxSettingsMSC = generalSettings.getSettingsMSC(generalSettings
				.getDefaultLayer());
		initComponents();
	}

	public SettingsPanelStepping(SettingsMSC scenarioSettingsMSC) {
		auxSettingsMSC = scenarioSettingsMSC;
		this.generalSettings = null;
		this.scenarioMode = true;
		initComponents();
	}

	/**
	 * First recomputes the font-dependent floor on minimum stepping. Then, in general mode only,
	 * copies the four edited values onto every SettingsMSC in the list. In scenario mode the
	 * listeners have already stored everything in the scenario's own object.
	 */
	public void updateSettings() {
		updateSliders();
		if (!scenarioMode) {
			Iterator iter = generalSettings.getListSettingsMSC().iterator();
			while (iter.hasNext()) {
				SettingsMSC s = (SettingsMSC) (iter.next());
				s.setFontSize(auxSettingsMSC.getFontSize());
				s.setMinStepping(auxSettingsMSC.getMinStepping());
				s.setMaxStepping(auxSettingsMSC.getMaxStepping());
				s.setProgressSpeed(auxSettingsMSC.getProgressSpeed());
			}
		}
	}

	/**
	 * Returns how many variable rows the stepping must leave room for. In general mode this is the
	 * largest column count over all listed settings, never below 1, even for an empty list. In
	 * scenario mode it is the scenario's own count, which can be 0.
	 */
	private int getMaxVariableAmount() {
		int maxVariableAmount = 1;

		if (!scenarioMode) {
			Iterator iter = generalSettings.getListSettingsMSC().iterator();
			while (iter.hasNext()) {
				SettingsMSC s = (SettingsMSC) (iter.next());
				if (s.getVariablesColumns().length > maxVariableAmount)
					maxVariableAmount = s.getVariablesColumns().length;
			}
		} else {
			maxVariableAmount = this.auxSettingsMSC.getVariablesColumns().length;
		}
		return maxVariableAmount;
	}

	private void initComponents() {

		JPanel all = new JPanel();

		// for time progress
		labelMinStepping = new javax.swing.JLabel();
		sliderMinStepping = new javax.swing.JSlider();
		tfMinStepping = new javax.swing.JTextField();

		// for time progress
		labelMaxStepping = new javax.swing.JLabel();
		sliderMaxStepping = new javax.swing.JSlider();
		tfMaxStepping = new javax.swing.JTextField();

		// for speed
		labelProgressSpeed = new javax.swing.JLabel();
		sliderProgressSpeed = new javax.swing.JSlider();
		tfProgressSpeed = new javax.swing.JTextField();

		// for selecting font size
		labelFontSize = new javax.swing.JLabel();
		sliderFontSize = new javax.swing.JSlider();
		tfFontSize = new javax.swing.JTextField();

		GridBagConstraints gbc = new GridBagConstraints();

		all.setLayout(new GridBagLayout());

		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(2, 2, 2, 2);

		labelMinStepping.setText(Localization
				.getString("panel.settings.stepping.label_minstepping"));
		labelMinStepping
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_minstepping_tooltip"));
		all.add(labelMinStepping, gbc);
		// Only the slider stretches horizontally; the label and field keep their preferred widths.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		all.add(sliderMinStepping, gbc);
		gbc.fill = GridBagConstraints.NONE;
		// REMAINDER makes the text field end its row; gridwidth goes back to 1 afterwards so the
		// next label starts a new row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tfMinStepping.setEditable(false);
		tfMinStepping.setColumns(6);
		tfMinStepping
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_minstepping_tooltip"));
		tfMinStepping.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		all.add(tfMinStepping, gbc);
		gbc.gridwidth = 1;

		labelMaxStepping.setText(Localization
				.getString("panel.settings.stepping.label_maxstepping"));
		labelMaxStepping
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_maxstepping_tooltip"));
		all.add(labelMaxStepping, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		all.add(sliderMaxStepping, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tfMaxStepping.setEditable(false);
		tfMaxStepping
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_maxstepping_tooltip"));
		tfMaxStepping.setColumns(6);
		tfMaxStepping.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		all.add(tfMaxStepping, gbc);
		gbc.gridwidth = 1;

		labelProgressSpeed.setText(Localization
				.getString("panel.settings.stepping.label_progressspeed"));
		labelProgressSpeed
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_progressspeed_tooltip"));
		all.add(labelProgressSpeed, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		all.add(sliderProgressSpeed, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tfProgressSpeed.setEditable(false);
		tfProgressSpeed
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_progressspeed_tooltip"));
		tfProgressSpeed.setColumns(6);
		tfProgressSpeed.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		all.add(tfProgressSpeed, gbc);
		gbc.gridwidth = 1;

		labelFontSize.setText(Localization
				.getString("panel.settings.stepping.label_fontsize"));
		labelFontSize
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_fontsize_tooltip"));
		all.add(labelFontSize, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		all.add(sliderFontSize, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tfFontSize.setEditable(false);
		tfFontSize.setColumns(6);
		tfFontSize
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_fontsize_tooltip"));
		tfFontSize.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		all.add(tfFontSize, gbc);

		sliderFontSize.setToolTipText(Localization
				.getString("panel.settings.stepping.label_fontsize_tooltip"));
		// The stored size is clamped into this range by initSliderValues().
		sliderFontSize.setMinimum(SettingsMSC.MIN_FONT_SIZE);
		sliderFontSize.setMaximum(SettingsMSC.MAX_FONT_SIZE);

		sliderMinStepping
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_minstepping_tooltip"));
		// Only the upper bound is fixed here; the lower bound comes from font height in
		// updateSliderFontSize().
		sliderMinStepping.setMaximum(SettingsMSC.MAX_MIN_STEPPING);

		sliderMaxStepping
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_maxstepping_tooltip"));
		sliderMaxStepping.setMaximum(SettingsMSC.MAX_MAX_STEPPING);

		sliderProgressSpeed
				.setToolTipText(Localization
						.getString("panel.settings.stepping.label_progressspeed_tooltip"));
		sliderProgressSpeed.setMinimum(SettingsMSC.MIN_PROGRESS_SPEED);
		sliderProgressSpeed.setMaximum(SettingsMSC.MAX_PROGRESS_SPEED);

		// Values are loaded and bounds derived before any listener is attached, so the stepping
		// values that clamping changed are written back here.
		initSliderValues();
		// Order matters. The font-size step first raises the minimum-stepping floor, and only then
		// does the minimum-stepping value become the maximum-stepping floor. JSlider lifts a value
		// that falls below a newly set minimum.
		updateSliderFontSize();
		updateSliderMinStepping();
		updateSliderMaxStepping();

		updateSliderProgressSpeed();
		auxSettingsMSC.setMinStepping(sliderMinStepping.getValue());
		auxSettingsMSC.setMaxStepping(sliderMaxStepping.getValue());

		// Moving minimum stepping also raises maximum stepping's floor, which can push maximum
		// stepping up and fire its listener, keeping the stored minimum at or below the stored
		// maximum.
		sliderMinStepping.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				updateSliderMinStepping();
				auxSettingsMSC.setMinStepping(sliderMinStepping.getValue());
			}
		});

		// A larger font raises the minimum-stepping floor, which can drag minimum stepping and
		// then maximum stepping upward through their own listeners.
		sliderFontSize.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				updateSliderFontSize();
				auxSettingsMSC.setFontSize(sliderFontSize.getValue());
			}
		});

		sliderProgressSpeed.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				updateSliderProgressSpeed();
				auxSettingsMSC.setProgressSpeed(sliderProgressSpeed.getValue());
			}
		});

		sliderMaxStepping.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				updateSliderMaxStepping();
				auxSettingsMSC.setMaxStepping(sliderMaxStepping.getValue());
			}
		});

		// Default constraints keep all at its preferred size, centred in this panel.
		this.setLayout(new GridBagLayout());
		add(all);
	}

	private void initSliderValues() {
		sliderFontSize.setValue(auxSettingsMSC.getFontSize());
		sliderMinStepping.setValue(auxSettingsMSC.getMinStepping());
		sliderMaxStepping.setValue(auxSettingsMSC.getMaxStepping());
		sliderProgressSpeed.setValue(auxSettingsMSC.getProgressSpeed());
	}

	public void updateSliders() {
		updateSliderFontSize();
	}

	/**
	 * Derives the minimum-stepping floor as the maximum character height of a verdana font at the
	 * chosen size times the variable count. For example, a 15-pixel height with 4 variables gives
	 * a floor of 60. If the floor exceeds the slider's maximum, the maximum is set to it, leaving
	 * a single allowed value.
	 */
	private void updateSliderFontSize() {
		tfFontSize.setText(Localization
				.getString("panel.settings.stepping.display_font",
						new Integer(sliderFontSize.getValue())));
		Font f = new Font("verdana", Font.PLAIN, sliderFontSize.getValue());
		// The render context has no transform, antialiasing or fractional metrics, and the height
		// is truncated to whole pixels.
		int heightSpace = (int) f.getMaxCharBounds(
				new FontRenderContext(null, false, false)).getHeight();
		int varAmount = getMaxVariableAmount();

		sliderMinStepping.setMinimum(heightSpace * (varAmount));

		if ((heightSpace * (varAmount ) > sliderMinStepping.getMaximum())) {
			sliderMinStepping.setMaximum(heightSpace * (varAmount));
		}

	}

	/**
	 * Besides updating the display, makes the current minimum stepping the floor of maximum
	 * stepping.
	 */
	private void updateSliderMinStepping() {
		tfMinStepping.setText(Localization.getString(
				"panel.settings.stepping.display_stepping", new Integer(
						sliderMinStepping.getValue())));
		sliderMaxStepping.setMinimum(sliderMinStepping.getValue());
	}

	private void updateSliderMaxStepping() {
		// Applies the same floor as updateSliderMinStepping before the value is displayed, so the
		// shown maximum is never below minimum stepping.
		sliderMaxStepping.setMinimum(sliderMinStepping.getValue());
		tfMaxStepping.setText(Localization
				.getString("panel.settings.stepping.display_stepping",
						new Integer(sliderMaxStepping.getValue())));
	}

	private void updateSliderProgressSpeed() {
		tfProgressSpeed.setText(Localization.getString(
				"panel.settings.stepping.display_speed", new Integer(
						sliderProgressSpeed.getValue())));
	}

}
