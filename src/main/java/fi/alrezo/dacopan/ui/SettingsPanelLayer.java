/*
 * Builds a panel where the user picks unit variables and protocol header fields for an MSC layer
 * and toggles timestamps, writing each change straight into the shared SettingsMSC. The
 * constructor splits the layer's variables from DataView into two list models and builds the lists
 * on them. It then maps the settings' current columns and center fields to list indexes, which
 * only works once the lists exist. Each list keeps its own list of Integer indexes, and a mouse
 * press toggles one index, up to 5 variables and 7 header fields. Presses and drags both rewrite
 * the JList selection from that index list, and presses then copy the selected values into
 * SettingsMSC.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.VariableDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel for selecting information to be displyed and adjusting
 * parameters of a MSC layer.<br>
 * All settings are updated to <code>SettingsMSC</code> immediately when components's states change.<br>
 * 
 */
public class SettingsPanelLayer extends JPanel {

	private JLabel headerFieldsCommment;
	private JLabel headerFieldsLabel;
	private JList  headerFieldsList;
	private JScrollPane  jScrollPane1;
	private JScrollPane  jScrollPane2;
	private JPanel panelHeaderFields;
	private JPanel panelLists;
	private JPanel panelVariablesList;
	private JLabel variablesComment;
	private JLabel variablesLabel;
	private JList  variablesList;
	private JPanel panelPauseScenarioMode;
	private JCheckBox checkboxPauseScenarioMode;
	private JCheckBox checkboxShowTimeStamp;
	private JPanel panelVisualScale;
	private JTextField visualScaleTextField;
	private JLabel visualScaleLabel;
	private JSlider visualScaleSlider;

	/**
	 * Shared settings object; every list press, timestamp toggle and auto-play change is written
	 * here at once, with no separate apply step.
	 */
	private SettingsMSC settingsMSC;
	/**
	 * Supplies the variables offered for the layer; it is read only in initAvailableLists.
	 */
	private DataView dataView;
	/** all Variables that can be selected by user */
	private Vector availableVariables;
	/** all header fields that can be selected by user*/
	private Vector availableHeaderFields;
	/** currently selected variables */
	private List selectedVariables;
	/** currently selected header fields */
	private List selectedHeaderFields;
	/** if true pause checkbox is shown to pause scenario at the beginning */
	private boolean scenarioMode;

	/**
	 * The order matters: the lists are built on the Vectors filled by initAvailableLists,
	 * initSelectedValues searches the built list models, and the comment labels must exist before
	 * they are measured. With scenarioMode false the pause panel and its checkbox are never
	 * created.
	 */
	public SettingsPanelLayer (DataView dataView, SettingsMSC settings, Layer layer, boolean scenarioMode) {
		this.dataView = dataView;
		this.settingsMSC = settings;
		this.scenarioMode = scenarioMode;
		initAvailableLists(layer);
		initComponents();
		if(scenarioMode) initScenarioPausePanel();
		initSelectedValues();
		calculateCommentLabelDimension();
		refreshSelectedIndicesJList(variablesList, selectedVariables);
		refreshSelectedIndicesJList(headerFieldsList, selectedHeaderFields);
		updateListsFeatures();
	}

	/**
	 * Splits the variables available for the layer into header fields and unit variables.
	 */
	private void initAvailableLists(Layer layer) {
		// Variables that are neither protocol fields nor unit variables go into neither list; a
		// variable that is both ends up only among the header fields, because that test comes
		// first.
		availableVariables = new Vector();
		availableHeaderFields = new Vector();
		for (VariableDefinition variable : (List<VariableDefinition>) dataView.getAvailableVariables(layer)) {
			if (variable.isProtocolField()){
				availableHeaderFields.add(variable);
			}
			else if (variable.isUnitVariable()){
				availableVariables.add(variable);
			}
		}
	} // end initAvailableLists

	/**
	 * Collects the list indexes of the columns and header fields currently set in <code>SettingsMSC</code>.
	 */
	private void initSelectedValues() {
		// Columns are matched against the variables list and center fields against the
		// header-field list; an entry that matches no list element is dropped, and the index lists
		// follow the order of the settings arrays, not the list order.
		VariableDefinition[] columns = settingsMSC.getVariablesColumns();
		VariableDefinition[] headerFields = settingsMSC.getVariablesCenter();
		
		selectedVariables = new ArrayList();
		selectedHeaderFields = new ArrayList();

		// Each configured value is found by equals in a linear search and only its first matching
		// index is kept, e.g. columns [B, A] over list [A, B, C] give indexes [1, 0].
		for (int i = 0; i < columns.length; i++) {
			for (int ii = 0; ii < variablesList.getModel().getSize(); ii++) {
				if( ((VariableDefinition) variablesList.getModel().getElementAt(ii)).equals(columns[i])) {
					selectedVariables.add(new Integer(ii));
					break;
				}
			}
		}
		
		for (int i = 0; i < headerFields.length; i++) {
			for (int ii = 0; ii < headerFieldsList.getModel().getSize(); ii++) {
				if( ((VariableDefinition) headerFieldsList.getModel().getElementAt(ii)).equals(headerFields[i])) {
					selectedHeaderFields.add(new Integer(ii));
					break;
				}
			}
		}
	} // end initSelectedValues

	/**
	 * Both lists then show each entry as protocol name, a dash and full name.
	 */
	private void updateListsFeatures() {
		variablesList.setCellRenderer(new SettingsPanelCellRenderer());
		headerFieldsList.setCellRenderer(new SettingsPanelCellRenderer());
	} // end updateListsFeatures

	/**
	 * Toggles selected state of element in <code>jList</code> and updates <code>selected</code> accordingly.
	 * @param evt determines which element was pressed
	 * @param jList
	 * @param selected
	 */
	private void changeSelectedIndices (MouseEvent evt, JList  jList, List selected) {
		// The index list holds boxed Integers, so contains and remove compare by value; passing an
		// Integer selects remove(Object) rather than removing by position.
		int indexPressed = jList.locationToIndex(evt.getPoint());
		if(selected.contains(new Integer(indexPressed))) {
			selected.remove(new Integer(indexPressed));
		} else {
			selected.add(new Integer(indexPressed));
		}
	} // end changeSelectedIndices

	/**
	 * Updates view settings to MSC with selected Header fields.
	 */
	private void updateHeaderFieldsSettingsMSC() {
		// getSelectedValues returns values in ascending list index order, so the settings receive
		// fields in list order, not click order; an empty selection stores an empty array.
		Object[] selectedHeaderFields = headerFieldsList.getSelectedValues();
		VariableDefinition[] headerFields = 
				new VariableDefinition[selectedHeaderFields.length];
		for (int i = 0; i < headerFields.length; i++) {
			headerFields[i] = (VariableDefinition) selectedHeaderFields[i];
		}
		settingsMSC.setVariablesCenter(headerFields);
	} // end updateHeaderFieldSettingsMSC

	/**
	 * Updates ViewSettings to MSC with selected variables.
	 */
	private void updateVariablesSettingsMSC() {
		// Same conversion as for header fields; with nothing selected an empty array is stored as
		// the columns.
		Object[] selectedVariables = variablesList.getSelectedValues();
		VariableDefinition[] variables = 
				new VariableDefinition[selectedVariables.length];
		for (int i = 0; i < variables.length; i++) {
			variables[i] = (VariableDefinition) selectedVariables[i];
		}
		settingsMSC.setVariablesColumns(variables);
	} // end updateVariablesSettingsMSC

	private void initComponents() {//GEN-BEGIN:initComponents
		panelLists = new JPanel();
		panelVariablesList = new JPanel();
		variablesLabel = new JLabel();
		jScrollPane1 = new JScrollPane();
		// Both lists are backed by the Vectors of available variables, so a list index is a
		// position in those Vectors.
		variablesList = new JList(availableVariables);
		variablesComment = new JLabel();
		panelHeaderFields = new JPanel();
		headerFieldsLabel = new JLabel();
		jScrollPane2 = new JScrollPane();
		headerFieldsList = new JList(availableHeaderFields);
		headerFieldsCommment = new JLabel();

		setLayout(new BorderLayout());

		panelLists.setLayout(new GridBagLayout());

		panelVariablesList.setLayout(new GridBagLayout());

		variablesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		variablesLabel.setText(Localization.getString("panel.settings.layer.variables"));
		variablesLabel.setToolTipText(Localization.getString("panel.settings.layer.variables_tooltip"));
		panelVariablesList.add(variablesLabel, new GridBagConstraints());

		// The press and drag handlers both overwrite the list's selection with the panel's own
		// index list, so a click toggles one entry and a drag cannot extend the selection.
		variablesList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				variablesListMousePressed(evt);
			}
		});
		variablesList.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				variablesListMouseDragged(evt);
			}
		});

		jScrollPane1.setViewportView(variablesList);

		GridBagConstraints gridBagConstr1 = new GridBagConstraints();
		gridBagConstr1.gridx = 0; gridBagConstr1.gridy = 1; gridBagConstr1.fill = GridBagConstraints.BOTH;
		gridBagConstr1.weightx = 1.0; gridBagConstr1.weighty = 1.0;
		panelVariablesList.add(jScrollPane1, gridBagConstr1);

		variablesComment.setForeground(Color.red);
		variablesComment.setHorizontalAlignment(SwingConstants.CENTER);
		// A single space instead of empty text keeps the label's line height; its size is fixed
		// later by calculateCommentLabelDimension.
		variablesComment.setText(" ");
		GridBagConstraints gridBagConstr_variablesComment = new GridBagConstraints();
		gridBagConstr_variablesComment.gridx = 0; gridBagConstr_variablesComment.gridy = 2;
		panelVariablesList.add(variablesComment, gridBagConstr_variablesComment);

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints1.weighty = 1.0;
		panelLists.add(panelVariablesList, gridBagConstraints1);

		panelHeaderFields.setLayout(new GridBagLayout());

		headerFieldsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headerFieldsLabel.setText(Localization.getString("panel.settings.layer.header_fields"));
		headerFieldsLabel.setToolTipText(Localization.getString("panel.settings.layer.header_fields_tooltip"));
		panelHeaderFields.add(headerFieldsLabel, new GridBagConstraints());

		headerFieldsList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				headerFieldsListMousePressed(evt);
			}
		});
		headerFieldsList.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				headerFieldsListMouseDragged(evt);
			}
		});

		jScrollPane2.setViewportView(headerFieldsList);

		GridBagConstraints gridBagConstr2 = new GridBagConstraints();
		gridBagConstr2.gridx = 0; gridBagConstr2.gridy = 1; gridBagConstr2.fill = GridBagConstraints.BOTH;
		gridBagConstr2.weightx = 1.0; gridBagConstr2.weighty = 1.0;
		panelHeaderFields.add(jScrollPane2, gridBagConstr2);

		headerFieldsCommment.setForeground(Color.red);
		headerFieldsCommment.setHorizontalAlignment(SwingConstants.CENTER);
		headerFieldsCommment.setText(" ");
		GridBagConstraints gridBagconstraints3 = new GridBagConstraints();
		gridBagconstraints3.gridx = 0; gridBagconstraints3.gridy = 2;
		panelHeaderFields.add(headerFieldsCommment, gridBagconstraints3);

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1; gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
		panelLists.add(panelHeaderFields, gridBagConstraints2);

		// add timestamp checkbox
		gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints2.gridx = 0; gridBagConstraints2.gridy = 3;
		gridBagConstraints2.fill = GridBagConstraints.NONE; gridBagConstraints2.weighty = 0;
		checkboxShowTimeStamp = new JCheckBox(Localization.getString("panel.settings.layer.timestamp"), settingsMSC.showTimeStamps());
		// Every state change flips the setting, so checkbox and setting stay in step only because
		// the checkbox starts from the current showTimeStamps value.
		checkboxShowTimeStamp.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				settingsMSC.switchShowTimeStamps();
			}
		});
		panelLists.add(checkboxShowTimeStamp, gridBagConstraints2);				

		add(panelLists, BorderLayout.CENTER);

	}//GEN-END:initComponents

	/** Creates the panel with checkbox */
	private void initScenarioPausePanel() {
		// set the scenario pause panel initially shown at the beginning
		panelPauseScenarioMode = new JPanel();
		checkboxPauseScenarioMode = new JCheckBox();
		panelPauseScenarioMode.setLayout(new GridBagLayout());
		// The checkbox starts checked when auto-play is on; its action listener then writes the
		// checkbox state directly instead of flipping it.
		if(settingsMSC.getScenarioAutoPlay()) checkboxPauseScenarioMode.setSelected(true);
		checkboxPauseScenarioMode.setText(Localization.getString("panel.settings.layer.scenario_autostart"));
		checkboxPauseScenarioMode.setToolTipText(Localization.getString("panel.settings.layer.scenario_autostart_tooltip"));
		checkboxPauseScenarioMode.setHorizontalTextPosition(SwingConstants.LEADING);
		checkboxPauseScenarioMode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				checkboxPauseScenarioModeActionPerformed(evt);
			}
		});
		panelPauseScenarioMode.add(checkboxPauseScenarioMode, new GridBagConstraints());
		this.add(panelPauseScenarioMode, BorderLayout.SOUTH);
	}

	/**
	 * A drag never changes the index list; it only reapplies it, undoing any range selection the
	 * drag would make.
	 */
	private void headerFieldsListMouseDragged (MouseEvent evt) {
		refreshSelectedIndicesJList(headerFieldsList, selectedHeaderFields);
	}

	private void variablesListMouseDragged (MouseEvent evt) {
		refreshSelectedIndicesJList(variablesList, selectedVariables);
	} 

	private void checkboxPauseScenarioModeActionPerformed (ActionEvent evt) {
		settingsMSC.setScenarioAutoPlay(checkboxPauseScenarioMode.isSelected());
	}

	/**
	 * Updates header fields at <code>SettingsMSC</code> according to pressed mouse
	 * and updates lists of headerFields and so that only select elements are selected.
	 */
	private void headerFieldsListMousePressed (MouseEvent evt) {
		//disable action if limit is reached and pressed unselected mouse button
		if(!checkPermittedSelectHeaderField(evt)) {
			// On a refused press the old indexes are reapplied so the clicked row does not stay
			// highlighted.
			refreshSelectedIndicesJList(headerFieldsList, selectedHeaderFields);
			return;
		}
		changeSelectedIndices(evt, headerFieldsList, selectedHeaderFields);
		// Example: with 6 fields selected, a press on an unselected row is allowed, the size
		// becomes 7 and the limit message appears; the next press on an unselected row is refused.
		// The message is cleared only in checkPermittedSelectHeaderField, when a selected row is
		// pressed.
		if(selectedHeaderFields.size() >= 7) {
			headerFieldsCommment.setText(Localization.getString("panel.settings.layer.header_fields_comment_limit_reached"));
		}
		// The selection is reapplied before updateHeaderFieldsSettingsMSC because that method
		// reads the JList's selected values, not the index list.
		refreshSelectedIndicesJList(headerFieldsList, selectedHeaderFields);
		updateHeaderFieldsSettingsMSC();
	} // end headerFieldsMousePressed

	/**
	 * Updates variables at <code>SettingsMSC</code> according to pressed mouse
	 * and updates lists of variables and so that only select elements are selected.
	 */
	private void variablesListMousePressed (MouseEvent evt) {
		//disable action if limit is reached and pressed unselected mouse button
		if(!checkPermittedSelectVariable(evt)) {
			refreshSelectedIndicesJList(variablesList, selectedVariables);
			return;
		}
		changeSelectedIndices(evt, variablesList, selectedVariables);
		// Same flow with a limit of 5: the fifth selection shows the message, and later presses on
		// unselected rows are refused until a selected row is pressed.
		if(selectedVariables.size() >= 5) {
			variablesComment.setText(Localization.getString("panel.settings.layer.variables_comment_limit_reached"));
		}
		refreshSelectedIndicesJList(variablesList, selectedVariables);
		updateVariablesSettingsMSC();
	} // end variablesListMousePressed

	/**
	 * Calculates dimension of <code>JLabel</code> to see all comment message without change
	 * in layout.
	 */
	private void calculateCommentLabelDimension() {
		// When the panel has no graphics yet, getGraphics returns null and getStringBounds falls
		// back to a default font render context.
		Graphics g = getGraphics();
		Font varLabelFont = variablesComment.getFont();
		Font headerFieldsLabelFont = headerFieldsCommment.getFont();
		FontMetrics varLabelMetrics = variablesComment.getFontMetrics(varLabelFont);
		FontMetrics headerFieldsLabelMetrics = headerFieldsCommment.getFontMetrics(headerFieldsLabelFont);
		Rectangle2D varBounds = varLabelMetrics.getStringBounds(
				Localization.getString("panel.settings.layer.variables_comment_limit_reached"), g);
		Rectangle2D headerFieldsBounds = headerFieldsLabelMetrics.getStringBounds(
				Localization.getString("panel.settings.layer.header_fields_comment_limit_reached"), g);
		// Both labels get the larger width and height plus one pixel, e.g. message widths 180.4
		// and 152.0 give (int) 181.4 = 181, so showing either message later does not resize the
		// list panels.
		double width = Math.max(varBounds.getWidth(), headerFieldsBounds.getWidth()) + 1D;
		double height = Math.max(varBounds.getHeight(), headerFieldsBounds.getHeight()) + 1D;

		variablesComment.setMinimumSize(new Dimension((int) width, (int) height));
		headerFieldsCommment.setMinimumSize(new Dimension((int) width, (int) height));

		variablesComment.setPreferredSize(new Dimension((int) width, (int) height));
		headerFieldsCommment.setPreferredSize(new Dimension((int) width, (int) height));
	} // end calculateCommentLabelDimension

	/**
	 * A press on an already selected row is always allowed, since it deselects, and it clears the
	 * limit message; a press on an unselected row is allowed only while fewer than 5 are selected.
	 */
	private boolean checkPermittedSelectVariable (MouseEvent evt) {
		int indexPressed = variablesList.locationToIndex(evt.getPoint());
		if(selectedVariables.contains(new Integer(indexPressed))) {
			variablesComment.setText(" ");
			return true;
		}
		if(selectedVariables.size() < 5) {
			return true;
		}
		return false;
	} // end checkPermittedSelectVariable

	/**
	 * Same rule as checkPermittedSelectVariable, with a limit of 7 header fields.
	 */
	private boolean checkPermittedSelectHeaderField (MouseEvent evt) {
		int indexPressed = headerFieldsList.locationToIndex(evt.getPoint());
		if(selectedHeaderFields.contains(new Integer(indexPressed))) {
			headerFieldsCommment.setText(" ");
			return true;
		}
		if(selectedHeaderFields.size() < 7) {
			return true;
		}
		return false;
	} // end checkPermittedSelectHeaderField

	/**
	 * Changes selected state of jList to made selected only
	 * elements with index in selected list
	 * @param selected indexes of element to be selected
	 */
	private void refreshSelectedIndicesJList (JList jList, List selected) {
		// setSelectedIndices replaces the whole selection, so any row whose index is absent from
		// the list ends up deselected.
		int[] selectedIndices = new int[selected.size()];
		int i = 0;
		for (Iterator indIter = selected.iterator(); indIter.hasNext();) {
			selectedIndices[i] = ((Integer) indIter.next()).intValue();
			i++;
		}
		jList.setSelectedIndices(selectedIndices);
	} // end refreshSelectedIndices

	/**
	 * Outputs in the list every element in format "protocolName-fullVariableName"
	 */
	class SettingsPanelCellRenderer extends DefaultListCellRenderer {

		public SettingsPanelCellRenderer () {
			super();
		}

		public Component getListCellRendererComponent (JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus)
		{
			// The superclass call sets colors, font and focus border for the selection state, and
			// only the text is replaced afterwards; the casts expect every list element to be a
			// VariableDefinition with a protocol.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			super.setText(new StringBuffer().append( ((VariableDefinition) value).getProtocol().getName())
							.append('-')
							.append(((VariableDefinition) value).getFullName()).toString());
			return this;
		} // end getListCellRendererComponent
	} // end SettingsPanelCellRenderer

} // end class SettingsPanelLayer
