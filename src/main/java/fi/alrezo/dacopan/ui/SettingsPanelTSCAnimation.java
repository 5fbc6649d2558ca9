/*
 * Builds the TSC animation settings tab: an animation-speed slider and a notice-delay slider, each
 * echoed in a read-only text field, plus a checkbox for relative sequence numbers. Current values
 * are loaded from the shared SettingsTSC before any listener is attached, so loading writes
 * nothing back. After that, every slider move or checkbox click is stored into that object
 * immediately.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.ui.tsc.SettingsTSC;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SettingsPanelTSCAnimation extends JPanel {
	
	/**
	 * The same object is passed to the other tabs by SettingsPanelTSC, so edits made here are seen
	 * by them at once.
	 */
	private SettingsTSC auxSettingsTSC;

	// GUI components
	private JLabel labelAnimationSpeed;
	private JSlider sliderAnimationSpeed;
	private JTextField tfAnimationSpeed;
	private JLabel labelNoticeDelay;
	private JSlider sliderNoticeDelay;
	private JTextField tfNoticeDelay;
	private JCheckBox checkboxRelativeSEQNO;

	public SettingsPanelTSCAnimation(SettingsTSC s) {

        super();

		this.auxSettingsTSC = s;

        // Create the settings panel
		initComponents(); 
	}
	
	private void initComponents() {
	
		JPanel all = new JPanel();
		
		JPanel panelSliders = new JPanel();
	
		labelAnimationSpeed = new javax.swing.JLabel();
		sliderAnimationSpeed = new javax.swing.JSlider();
		tfAnimationSpeed = new javax.swing.JTextField();

		labelNoticeDelay = new javax.swing.JLabel();
		sliderNoticeDelay = new javax.swing.JSlider();
		tfNoticeDelay = new javax.swing.JTextField();
		
		checkboxRelativeSEQNO = new JCheckBox();
        	
		GridBagConstraints gbc = new GridBagConstraints();

		all.setLayout(new GridBagLayout()); 
	
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(2, 2, 2, 2);
		
		labelAnimationSpeed.setText(Localization.getString("panel.settings.animation.label_animation_speed"));
		labelAnimationSpeed.setToolTipText(Localization.getString("panel.settings.animation.animation_speed_tooltip"));
		all.add(labelAnimationSpeed, gbc);		
		gbc.fill = GridBagConstraints.HORIZONTAL; 
		sliderAnimationSpeed.setToolTipText(Localization.getString("panel.settings.animation.animation_speed_tooltip"));
		// The slider counts tenths: values 1 to 200 stand for speeds 0.1 to 20.0.
		sliderAnimationSpeed.setMinimum(1);
		sliderAnimationSpeed.setMaximum(200);
		all.add(sliderAnimationSpeed, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tfAnimationSpeed.setEditable(false);
		tfAnimationSpeed.setColumns(11);
		tfAnimationSpeed.setToolTipText(Localization.getString("panel.settings.animation.animation_speed_tooltip"));
		tfAnimationSpeed.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		all.add(tfAnimationSpeed, gbc);
		gbc.gridwidth = 1;

		labelNoticeDelay.setText(Localization.getString("panel.settings.animation.label_notice_delay"));
		labelNoticeDelay.setToolTipText(Localization.getString("panel.settings.animation.notice_delay_tooltip"));
		all.add(labelNoticeDelay, gbc);		
		gbc.fill = GridBagConstraints.HORIZONTAL; 
		sliderNoticeDelay.setToolTipText(Localization.getString("panel.settings.animation.notice_delay_tooltip"));
		// Whole seconds from 1 to 10.
		sliderNoticeDelay.setMinimum(1);
		sliderNoticeDelay.setMaximum(10);
		all.add(sliderNoticeDelay, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tfNoticeDelay.setEditable(false);
		tfNoticeDelay.setColumns(11);
		tfNoticeDelay.setToolTipText(Localization.getString("panel.settings.animation.notice_delay_tooltip"));		
		tfNoticeDelay.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		all.add(tfNoticeDelay, gbc);
        	
		// relative sequence numbers
		GridBagConstraints gbc2 = new GridBagConstraints();
		panelSliders.setLayout(new GridBagLayout());
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		gbc2.gridwidth = GridBagConstraints.REMAINDER;
		checkboxRelativeSEQNO.setText(Localization.getString("panel.settings.animation.relative_seqno"));
		checkboxRelativeSEQNO.setToolTipText(Localization.getString("panel.settings.animation.relative_seqno_tooltip"));
		checkboxRelativeSEQNO.setHorizontalTextPosition(SwingConstants.LEADING);
		panelSliders.add(checkboxRelativeSEQNO, gbc2);
		// gbc still has gridwidth REMAINDER, so the checkbox's panel takes a full row of its own
		// below the sliders.
		all.add(panelSliders, gbc);
		
        add(all, new GridBagConstraints());    

		// Listeners are attached only after this, so setting the initial values fires nothing back
		// into the settings.
		initSliderValues();
		updateSliderAnimationSpeed();
		updateSliderNoticeDelay();

		sliderAnimationSpeed.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				updateSliderAnimationSpeed();
				// Dividing by 10f turns tenths back into a speed; for example, slider value 15
				// stores 1.5.
				auxSettingsTSC.setAnimationSpeed(sliderAnimationSpeed.getValue() / 10f);
		}});	

		sliderNoticeDelay.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				updateSliderNoticeDelay();
				auxSettingsTSC.setNoticeDelaySeconds(sliderNoticeDelay.getValue());
			}});

     	// Toggles the stored flag instead of reading the checkbox state, so it relies on both
     	// starting equal, as initSliderValues makes them. Each select or deselect flips the flag
     	// once.
     	checkboxRelativeSEQNO.addItemListener(new ItemListener() {
          	public void itemStateChanged(ItemEvent e) {
               
		        if (auxSettingsTSC.isRelativeSEQNO()) {
					auxSettingsTSC.setRelativeSEQNO(false);
		        } else {
		        	auxSettingsTSC.setRelativeSEQNO(true);
          		}
          	}
				});
		
		// all was already added under the default layout; adding it again moves it under this
		// GridBagLayout, centred at its preferred size.
		this.setLayout(new GridBagLayout());
		add(all);
	}

	private void initSliderValues() {

		// Multiplies by 10 and truncates, so 2.37 becomes 23 and reads back as 2.3. The slider
		// clamps values outside 1 to 200, so a stored 0.05 shows as 1, that is 0.1.
		sliderAnimationSpeed.setValue((int)(auxSettingsTSC.getAnimationSpeed() * 10));
		tfAnimationSpeed.setText(Localization.getString("panel.settings.animation.display_animation_speed", new Float(sliderAnimationSpeed.getValue() / 10f).toString()));		

		sliderNoticeDelay.setValue(auxSettingsTSC.getNoticeDelaySeconds());
		// Dividing by 1f only formats the whole-second value as a float string; for example, 3
		// shows as 3.0.
		tfNoticeDelay.setText(Localization.getString("panel.settings.animation.display_notice_delay", new Float(sliderNoticeDelay.getValue() / 1f).toString()));

		checkboxRelativeSEQNO.setSelected(auxSettingsTSC.isRelativeSEQNO());
	}

	// update the slider value into the display
	private void updateSliderAnimationSpeed() {
		tfAnimationSpeed.setText(Localization.getString("panel.settings.animation.display_animation_speed", new Float(sliderAnimationSpeed.getValue() / 10f).toString()));
	}
	// update the slider value into the display
	private void updateSliderNoticeDelay() {
		tfNoticeDelay.setText(Localization.getString("panel.settings.animation.display_notice_delay", new Float(sliderNoticeDelay.getValue() / 1f).toString()));
	}
}
