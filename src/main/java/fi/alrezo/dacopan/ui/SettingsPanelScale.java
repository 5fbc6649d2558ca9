package fi.alrezo.dacopan.ui;

import static java.lang.Math.exp;
import static java.lang.Math.log;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.settings.GeneralSettings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The panel that contains the settings related to the scale mode, time scale and visual scale
 */
public class SettingsPanelScale extends JPanel {

	// Variables declaration
	private javax.swing.ButtonGroup buttonGroupScaleButtons;
	private javax.swing.JPanel jPanelScaleRadioButtons;
	private javax.swing.JLabel labelScaleMode;
	private javax.swing.JLabel labelTimeScale;
	private javax.swing.JLabel labelVisualScale;
	private javax.swing.JPanel panelRadioButtonsScale;
	private javax.swing.JRadioButton radiobuttonCSecs;
	private javax.swing.JRadioButton radiobuttonDSecs;
	private javax.swing.JRadioButton radiobuttonMillisecs;
	private javax.swing.JRadioButton radiobuttonSecs;
	private javax.swing.JPanel scaleSettingsPanel;
	private javax.swing.JSlider sliderTimeScale;
	private javax.swing.JSlider sliderVisualScale;
	private javax.swing.JTextField tfTimeScale;
	private javax.swing.JTextField tfVisualScale;
	
	/** The GeneralSttings object. Used when this is used in general settings mode */
	private GeneralSettings generalSettings;
	private SettingsMSC auxSettingsMSC;
	/** True when this panel is in the context of the settings scenario */
	private boolean scenarioMode = false;
    /** To avoid a circular update of the slider value change effects */
    private boolean changeSlidersLock = false;
        
    /**
     * An instance of SettingsPanelScale in general settings mode. 
     * The default layers' MSC values are shown to the user for editing.
     * 
     * @param generalSettings 
     */
    public SettingsPanelScale(GeneralSettings generalSettings) {
        this.generalSettings = generalSettings;
        // In general mode the default layer's settings are shown and drive the sliders. Changes
        // are then spread to all layers.
        auxSettingsMSC = generalSettings.getSettingsMSC(generalSettings.getDefaultLayer());
        initComponents();
        // initComponents sets the sliders but not the text fields; this call fills them.
        updateValuesUI(false);
    }

    /**
     * An instance of SettingsPanelScale in scenario settings mode. The MSC values of the specified
     * layer are shown to the user for editing.
     *  
     * @param generalSettings
     * @param layer 
     */
    public SettingsPanelScale(GeneralSettings generalSettings, Layer layer) {
    	scenarioMode = true;
        this.generalSettings = generalSettings;
        auxSettingsMSC =  this.generalSettings.getSettingsMSC(layer);
        initComponents();
        updateValuesUI(false);
    }

    /**
     * An instance of SettingsPanelScale in scenario settings mode. 
     * The specified MSC values are shown to the user for editing.
     * 
     * @param auxSettingsMSC 
     */
    public SettingsPanelScale(SettingsMSC auxSettingsMSC) {
    	// Without GeneralSettings this instance must stay in scenario mode, since the general-mode
    	// paths read generalSettings.
    	scenarioMode = true;
        this.auxSettingsMSC = auxSettingsMSC;
        initComponents();
        updateValuesUI(false);
    }

    /**
     * Initializes the GUI components
     */
    private void initComponents() { // GEN-BEGIN:initComponents

        buttonGroupScaleButtons = new javax.swing.ButtonGroup();
        scaleSettingsPanel = new javax.swing.JPanel();
        jPanelScaleRadioButtons = new javax.swing.JPanel();
        labelScaleMode = new javax.swing.JLabel();
        panelRadioButtonsScale = new javax.swing.JPanel();
        radiobuttonSecs = new javax.swing.JRadioButton();
        radiobuttonDSecs = new javax.swing.JRadioButton();
        radiobuttonCSecs = new javax.swing.JRadioButton();
        radiobuttonMillisecs = new javax.swing.JRadioButton();
        labelTimeScale = new javax.swing.JLabel();
        sliderTimeScale = new javax.swing.JSlider();
        tfTimeScale = new javax.swing.JTextField();
        labelVisualScale = new javax.swing.JLabel();
        sliderVisualScale = new javax.swing.JSlider();
        tfVisualScale = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());

        scaleSettingsPanel.setLayout(new java.awt.GridBagLayout());

        labelScaleMode.setText(Localization.getString("panel.settings.scale.label_scale"));
        labelScaleMode.setToolTipText(Localization.getString("panel.settings.scale.label_scale_tooltip"));
        labelScaleMode.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jPanelScaleRadioButtons.add(labelScaleMode);

        panelRadioButtonsScale.setLayout(new javax.swing.BoxLayout(panelRadioButtonsScale, javax.swing.BoxLayout.Y_AXIS));

        if (auxSettingsMSC.getScaleMode() == SettingsMSC.SCALE_MODE_SECONDS){
			radiobuttonSecs.setSelected(true);
		}
        radiobuttonSecs.setText(Localization.getString("panel.settings.scale.label_1_1"));
        radiobuttonSecs.setToolTipText(Localization.getString("panel.settings.scale.label_1_1_tooltip"));
        // The button group keeps only one mode selected. A scale mode outside 1..4 leaves none
        // selected at start.
        buttonGroupScaleButtons.add(radiobuttonSecs);
        radiobuttonSecs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radiobuttonSecsActionPerformed(evt);
            }
        });
        panelRadioButtonsScale.add(radiobuttonSecs);

        if (auxSettingsMSC.getScaleMode() == SettingsMSC.SCALE_MODE_DSECONDS){
			radiobuttonDSecs.setSelected(true);
		}
        radiobuttonDSecs.setText(Localization.getString("panel.settings.scale.label_1_0.1"));
        radiobuttonDSecs.setToolTipText(Localization.getString("panel.settings.scale.label_1_0.1_tooltip"));
        buttonGroupScaleButtons.add(radiobuttonDSecs);
        radiobuttonDSecs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radiobuttonDSecsActionPerformed(evt);
            }
        });
        panelRadioButtonsScale.add(radiobuttonDSecs);

        if (auxSettingsMSC.getScaleMode() == SettingsMSC.SCALE_MODE_CSECONDS){
			radiobuttonCSecs.setSelected(true);
		}
        radiobuttonCSecs.setText(Localization.getString("panel.settings.scale.label_1_0.01"));
        radiobuttonCSecs.setToolTipText(Localization.getString("panel.settings.scale.label_1_0.01_tooltip"));
        buttonGroupScaleButtons.add(radiobuttonCSecs);
        radiobuttonCSecs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radiobuttonCSecsActionPerformed(evt);
            }
        });
        panelRadioButtonsScale.add(radiobuttonCSecs);

        if (auxSettingsMSC.getScaleMode() == SettingsMSC.SCALE_MODE_MILLISECONDS){
			radiobuttonMillisecs.setSelected(true);
		}
        radiobuttonMillisecs.setText(Localization.getString("panel.settings.scale.label_1_0.001"));
        radiobuttonMillisecs.setToolTipText(Localization.getString("panel.settings.scale.label_1_0.001_tooltip"));
        buttonGroupScaleButtons.add(radiobuttonMillisecs);
        radiobuttonMillisecs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radiobuttonMillisecsActionPerformed(evt);
            }
        });
        panelRadioButtonsScale.add(radiobuttonMillisecs);

        jPanelScaleRadioButtons.add(panelRadioButtonsScale);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = 3;
        scaleSettingsPanel.add(jPanelScaleRadioButtons, gridBagConstraints1);

        labelTimeScale.setText(Localization.getString("panel.settings.scale.label_time_scale"));
        labelTimeScale.setToolTipText(Localization.getString("panel.settings.scale.time_scale_tooltip"));
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        scaleSettingsPanel.add(labelTimeScale, gridBagConstraints2);

        // Must precede the setValue below, because calculateTimeScaleSliderValue derives its
        // mapping from the slider's maximum.
        sliderTimeScale.setMaximum(1000);
        sliderTimeScale.setToolTipText(
        		Localization.getString("panel.settings.scale.time_scale_tooltip"));
        // The slider shows the time scale divided by the current multiplier. Values outside the
        // slider range are clamped by the slider.
        sliderTimeScale.setValue(calculateTimeScaleSliderValue(
        			auxSettingsMSC.getTimeScale() / auxSettingsMSC.getScaleMultiplier()));
 
        // Listeners are added after the initial setValue, so filling the slider during
        // construction writes nothing back into the settings.
        sliderTimeScale.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sliderTimeScaleStateChanged(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        scaleSettingsPanel.add(sliderTimeScale, gridBagConstraints3);


        tfTimeScale.setColumns(10);
        // Read-only display; values change only through the sliders.
        tfTimeScale.setEditable(false);
        tfTimeScale.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        tfTimeScale.setToolTipText(
        		Localization.getString("panel.settings.scale.time_scale_tooltip"));
        tfTimeScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfTimeScaleActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 1;
        scaleSettingsPanel.add(tfTimeScale, gridBagConstraints4);

        labelVisualScale.setText(
        		Localization.getString("panel.settings.scale.label_visual_scale"));
        labelVisualScale.setToolTipText(
        		Localization.getString("panel.settings.scale.visual_scale_tooltip"));
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        scaleSettingsPanel.add(labelVisualScale, gridBagConstraints5);

        // Ticks are spaced for the 20..2000 range set below, but they are not painted unless
        // painting is enabled.
        sliderVisualScale.setMajorTickSpacing(1000);
        
        sliderVisualScale.setMaximum(SettingsMSC.MAX_VISUAL_SCALE);
        sliderVisualScale.setMinimum(SettingsMSC.MIN_VISUAL_SCALE);
        sliderVisualScale.setToolTipText(
        		Localization.getString("panel.settings.scale.visual_scale_tooltip")); 
        // Integer division. A result outside 20..2000 is clamped by the slider.
        sliderVisualScale.setValue(auxSettingsMSC.getVisualScale() / auxSettingsMSC.getScaleMultiplier());
 
        // Added after the initial value for the same reason as the time scale listener.
        sliderVisualScale.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sliderVisualScaleStateChanged(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.insets = new java.awt.Insets(2, 2, 2, 2);
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 2;
        scaleSettingsPanel.add(sliderVisualScale, gridBagConstraints6);

        tfVisualScale.setColumns(10);
        tfVisualScale.setEditable(false);
        tfVisualScale.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        tfVisualScale.setToolTipText(
        		Localization.getString("panel.settings.scale.visual_scale_tooltip"));
       
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 2;
        scaleSettingsPanel.add(tfVisualScale, gridBagConstraints7);
       
        add(scaleSettingsPanel, new java.awt.GridBagConstraints());
        
    }// GEN-END:initComponents

    private void radiobuttonDSecsActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_radiobuttonDSecsActionPerformed
        changeScaleSelected(radiobuttonDSecs, SettingsMSC.SCALE_MODE_DSECONDS);
    }// GEN-LAST:event_radiobuttonDSecsActionPerformed

    private void radiobuttonCSecsActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_radiobuttonCSecsActionPerformed
        changeScaleSelected(radiobuttonCSecs, SettingsMSC.SCALE_MODE_CSECONDS);
    }// GEN-LAST:event_radiobuttonCSecsActionPerformed

    private void radiobuttonMillisecsActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_radiobuttonMillisecsActionPerformed
        changeScaleSelected(radiobuttonMillisecs, SettingsMSC.SCALE_MODE_MILLISECONDS);
    }// GEN-LAST:event_radiobuttonMillisecsActionPerformed

    private void radiobuttonSecsActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_radiobuttonSecsActionPerformed
    	changeScaleSelected(radiobuttonSecs, SettingsMSC.SCALE_MODE_SECONDS);
    }// GEN-LAST:event_radiobuttonSecsActionPerformed

    private void tfTimeScaleActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_tfTimeScaleActionPerformed
    }// GEN-LAST:event_tfTimeScaleActionPerformed

    /**
     * Method executed when the visual scale slider is modified. The UI values are updated.
     * 
     * @param evt
     */
    private void sliderVisualScaleStateChanged(javax.swing.event.ChangeEvent evt) { 
    	// Set only while changeScaleSelected pushes settings into the sliders; those updates must
    	// not be written back.
    	if (changeSlidersLock) return;
        // The text fields are refreshed before the settings are written, and both use the same
        // slider values.
        updateValuesUI(true); 
        updateValuesFromSlider();
    }

    /**
     * Method executed when the time scale slider is modified. The UI values are updated.
     * 
     * @param evt
     */
    private void sliderTimeScaleStateChanged(javax.swing.event.ChangeEvent evt) {
    	if (changeSlidersLock) return;
        updateValuesUI(true);
        updateValuesFromSlider();
    }

    /**
     * A non-lineal mapping of the time scale slider. The time scale granularity
     * is bigger when the values are bigger.
     * 
     * @param sliderValue The current value of the slider
     * 
     * @return The time scale
     */
    private float calculateTimeScale(int sliderValue) {
        // Maps the slider linearly onto the logarithm of the time scale, so the slider's minimum
        // gives 0.05 and its maximum gives 50. The minimum is never set, so it stays at the
        // JSlider default of 0. With a maximum of 1000, a = ln(1000)/1000 ≈ 0.00691 and b =
        // ln(0.05) ≈ -2.996. Slider 0 gives 0.05, 500 gives about 1.58 and 1000 gives 50, and each
        // step multiplies the value by about 1.0069.
        float a = (float)((log(SettingsMSC.MAX_TIME_SCALE) - log(SettingsMSC.MIN_TIME_SCALE)) / (sliderTimeScale.getMaximum() - sliderTimeScale.getMinimum()));
        float b = (float)(log(SettingsMSC.MIN_TIME_SCALE) - a * sliderTimeScale.getMinimum());
        return (float) exp(a * sliderValue + b);
    }

    /**
     * Equivalent function of calculateTimeScale(). Maps a time scale to a value of the slider.
     * 
     * @param timeScale
     * 
     * @return The slider value
     */
    private int calculateTimeScaleSliderValue(float timeScale) {
        // Inverse of calculateTimeScale with the same a and b, so both must change together.
        // Values outside 0.05..50 map outside the slider's range, and the slider clamps them when
        // setValue is called.
        float a = (float)((log(SettingsMSC.MAX_TIME_SCALE) - log(SettingsMSC.MIN_TIME_SCALE)) / (sliderTimeScale.getMaximum() - sliderTimeScale.getMinimum()));
        float b = (float)(log(SettingsMSC.MIN_TIME_SCALE) - a * sliderTimeScale.getMinimum());
        return Math.round((float) ((log(timeScale) - b) / a));
    }

    /**
     * Performs the required operations when a different scale mode is chosen. The UI values
     * are updated and changed in the layers.
     * 
     * @param radiobutton The meaningful radiobutton
     * @param scaleMode The scale mode chosen
     */
    private void changeScaleSelected(JRadioButton radiobutton, int scaleMode){
    	// Each radio button fires on every click, including a click on the already selected one.
    	// Nothing is rescaled unless the mode actually changes.
    	if (radiobutton.isSelected() && auxSettingsMSC.getScaleMode() != scaleMode){
			// Prevent a circular change of slider values
			changeSlidersLock = true; 
			// The old mode must be read before changeScale overwrites it in the settings.
			changeScale(auxSettingsMSC.getScaleMode(), scaleMode);
			// Refills the sliders and text fields from the rescaled settings in the new mode.
			updateValuesUI(false);
			changeSlidersLock = false;
		}
    }
    
    /**
     * Rescales the time scale and visual scale values from the old scale mode to the new one.
     * 
     * @param oldScaleMode
     * @param newScaleMode
     */
    private void changeScale(int oldScaleMode, int newScaleMode) {
    	// The float cast applies before the division, so the ratio does not truncate. With
    	// multipliers 1 and 10, the ratio is 0.1 rather than 0 when going from 10 to 1.
    	float scalingFactor = 
    		(float)SettingsMSC.getScaleMultiplier(newScaleMode)/SettingsMSC.getScaleMultiplier(oldScaleMode);  
    	    
        // In general mode every layer is rescaled by the same factor. Each layer keeps its own
        // values relative to the others, unlike a slider move, which overwrites them all.
        if (!scenarioMode){
        	List<SettingsMSC> listSettingsMSC = generalSettings.getListSettingsMSC();
            Iterator<SettingsMSC> iterMSC = listSettingsMSC.iterator();
            while (iterMSC.hasNext()) {
    			// This local shadows the field of the same name; only the list's elements are
    			// changed here.
    			SettingsMSC auxSettingsMSC = iterMSC.next();
    			auxSettingsMSC.setScaleMode(newScaleMode);
    			auxSettingsMSC.setTimeScale(auxSettingsMSC.getTimeScale() * scalingFactor);
                auxSettingsMSC.setVisualScale(
                		Math.round(auxSettingsMSC.getVisualScale() * scalingFactor));
    		}
        }
        else{ // scenario mode
        	auxSettingsMSC.setScaleMode(newScaleMode);
            auxSettingsMSC.setTimeScale(auxSettingsMSC.getTimeScale() * scalingFactor);
            auxSettingsMSC.setVisualScale(
            		Math.round(auxSettingsMSC.getVisualScale() * scalingFactor));
        }
    }
    
    /**
     * Updates the time scale and visual scale text fields; either with the UI slider values
     * (fromControl true) or with the MSC settings values (fromControl false)
     * 
     * @param fromControl Whether the values should be updated with the UI slider values
     */
    private void updateValuesUI(boolean fromControl){
    	NumberFormat decimalFormat = DecimalFormat.getInstance(
				Localization.getCurrentLocale());
    	// Fixed at three fraction digits in the current locale. For example, 1.5 is shown as
    	// "1.500", or "1,500" where a comma is the decimal separator.
    	decimalFormat.setMaximumFractionDigits(3);
    	decimalFormat.setMinimumFractionDigits(3);
		String timeScale;
		String scaleMultiplierUnit;
		Integer visualScale;
    	if (fromControl){
    		// Recomputed from the slider position, so the shown value moves in the slider's
    		// logarithmic steps.
    		timeScale = decimalFormat.format(calculateTimeScale(sliderTimeScale.getValue()));
    		visualScale = new Integer(sliderVisualScale.getValue());
    	}
    	else{ // Update controls with the settings values
    		float xScale = auxSettingsMSC.getTimeScale() / auxSettingsMSC.getScaleMultiplier();
    		// Integer division, so any remainder below the multiplier is dropped before it reaches
    		// the slider.
    		int yScale = auxSettingsMSC.getVisualScale() / auxSettingsMSC.getScaleMultiplier();
    		// In the constructors the sliders already hold these values from initComponents.
    		// Setting them again fires no change event, so nothing is written back even though the
    		// lock is not set there.
    		sliderTimeScale.setValue(calculateTimeScaleSliderValue(xScale));
    		sliderVisualScale.setValue(yScale);
    		timeScale = decimalFormat.format(xScale);
    		visualScale = new Integer(yScale);
    	}
    	// The unit follows the current scale mode of the shown settings, so it changes after a
    	// mode switch.
    	scaleMultiplierUnit = auxSettingsMSC.getScaleMultiplierUnit();
    	tfTimeScale.setText(Localization.getString("panel.settings.scale.display_time_scale", 
    			timeScale, scaleMultiplierUnit));
    	tfVisualScale.setText(Localization.getString("panel.settings.scale.display_visual_scale", 
    			visualScale, scaleMultiplierUnit));
    }
    
    /**
     * Retrieves the values from the UI and updates the MSC settings values
     */
    private void updateValuesFromSlider(){
    	float xScale = calculateTimeScale(sliderTimeScale.getValue());
        int yScale = sliderVisualScale.getValue();
        // Reverses the division by the multiplier used when the sliders were filled, so the
        // settings hold multiplied values.
        float realTimeScale = xScale * auxSettingsMSC.getScaleMultiplier();
        // The visual scale only round-trips in whole slider units, because the earlier division by
        // the multiplier was an integer division that dropped any remainder.
        int visualScale = yScale * auxSettingsMSC.getScaleMultiplier();
        // In general mode the slider values replace the time and visual scale of every layer,
        // along with the scale mode.
        if (!scenarioMode)
        	updateValuesAllLayers(auxSettingsMSC.getScaleMode(), visualScale, realTimeScale);
        else{
        	auxSettingsMSC.setTimeScale(realTimeScale);
            auxSettingsMSC.setVisualScale(visualScale);
        }
    }
    
    /**
     * Sets the values of a specified scale mode, visual scale and time scale to all the 
     * existing layers.
     * 
     * @param scaleMode
     * @param visualScale
     * @param timeScale
     */
    private void updateValuesAllLayers(int scaleMode, int visualScale, float timeScale){
    	List<SettingsMSC> listSettingsMSC = generalSettings.getListSettingsMSC();
        Iterator<SettingsMSC> iterMSC = listSettingsMSC.iterator();
        while (iterMSC.hasNext()) {
			SettingsMSC auxSettingsMSC = iterMSC.next();
			// The scale mode is written too, so every layer ends up in the mode of the shown
			// settings.
			auxSettingsMSC.setScaleMode(scaleMode);
			auxSettingsMSC.setTimeScale(timeScale);
			auxSettingsMSC.setVisualScale(visualScale);
		}
    }
}
