package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.ui.tsc.SettingsTSC;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
*
* Class that extends JPanel
* Offers an interface in order to modify the list of monitored variables among all the available ones
*
*/
public class SettingsPanelTSCVariables extends JPanel
{
	private SettingsTSC settingsTSC;
	private DataView data;
	/**
	 * Maps a row index (Integer, 0 to n-1) to a Boolean checked flag. Keys are positions in the
	 * vector the list was built from.
	 */
	private Map selections;

	/**
	* Constructor
	*/
	public SettingsPanelTSCVariables(DataView data, SettingsTSC settingsTSC)
	{
		super();
		selections = new HashMap();
		this.data = data;
		this.settingsTSC = settingsTSC;
		initComponents();
	}

	/**
	* Instantiates all the components
	*/
	private void initComponents()
	{
		this.setLayout(new BorderLayout());

		// Only layer 2 variables whose protocol raw name equals "tcp", ignoring case.
		Vector variables = getVariables(2,"tcp");

		final JList tcp_list = new JList(variables);
		tcp_list.setCellRenderer(new SettingsPanelCellRenderer());
		JScrollPane scroll_tcp = new JScrollPane();
		scroll_tcp.setViewportView(tcp_list);

		// A press flips the checked state of the pressed row and then reapplies every checked row
		// as the selection. Clicks therefore toggle rows instead of replacing the selection.
		tcp_list.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				tcp_list.setSelectedIndex(tcp_list.locationToIndex(e.getPoint()));
				selectListSelection(tcp_list);
				updateList(tcp_list);
				updateSettings(tcp_list);
			}
		});

		// Reapplies the map while dragging, so a drag cannot change which rows are checked.
		tcp_list.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				updateList(tcp_list);
			}
		});

		JPanel checkbuttons = new JPanel(new GridLayout(2,1));
		JButton select_all = new JButton(Localization.getString("panel.settings.tsc.variables.select_all"));
		JButton deselect_all = new JButton(Localization.getString("panel.settings.tsc.variables.deselect_all"));

		select_all.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAll(tcp_list);
				updateList(tcp_list);
				updateSettings(tcp_list);
			}
		});

		deselect_all.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deselectAll(tcp_list);
				updateList(tcp_list);
				updateSettings(tcp_list);
			}
		});

		checkbuttons.add(select_all);
		checkbuttons.add(deselect_all);

		JPanel dummy = new JPanel();
		dummy.add(checkbuttons);

		JPanel panel_buttons = new JPanel(new BorderLayout());
		panel_buttons.setBorder(new EmptyBorder(5,5,5,5));
		panel_buttons.add(new JLabel(Localization.getString("panel.settings.tsc.variables")),"North");
		panel_buttons.add(scroll_tcp,"Center");
		panel_buttons.add(dummy,"East");

		this.add(panel_buttons,"West");

		JPanel dummy2 = new JPanel();
		this.add(dummy2,"Center");

		// Must be built from the same vector as the list, so that map keys match row indices.
		initSelections((VariableDefinition[])variables.toArray(new VariableDefinition[0]));
		updateList(tcp_list);
	}

	/**
	* Checks all the variables
	* @param list list of variables
	*/
	private void selectAll(JList list)
	{
		Integer[] keys = (Integer[])selections.keySet().toArray(new Integer[0]);
		Integer k;

		for( int i=0 ; i<keys.length ; i++ )
		{
			k = keys[i];
			selections.put(k, new Boolean(true));
		}
	}

	/**
	* Unchecks all the variables
	* @param list list of variables
	*/
	private void deselectAll(JList list)
	{
		Integer[] keys = (Integer[])selections.keySet().toArray(new Integer[0]);
		Integer k;

		for( int i=0 ; i<keys.length ; i++ )
		{
			k = keys[i];
			selections.put(k, new Boolean(false));
		}
	}

	/**
	* Checks the selected variables
	* @param list list of variables
	*/
	private void selectListSelection(JList list)
	{
		int index = list.getSelectedIndex();
		if( index == -1 )
			return;
		Integer _index = new Integer(index);
		// The map holds a key for every row index, so get never returns null for a valid index.
		boolean selected = !((Boolean)selections.get(_index)).booleanValue();
		selections.put(_index, new Boolean(selected));
	}

	/**
	* Updates the TSC settings
	* @param list list of variables
	*/
	private void updateSettings(JList list)
	{
		Object[] selectedItems = list.getSelectedValues();

		String[] values = new String[selectedItems.length];
		VariableDefinition tempVariable;

		for( int i=0 ; i<selectedItems.length ; i++ )
		{
			tempVariable = (VariableDefinition)selectedItems[i];
			values[i] = tempVariable.getRawName();
		}

		// Replaces the stored names with only the rows now selected, in list order.
		settingsTSC.setDisplayedData(values);
	}

	/**
	* Update the list cells
	* @param list list of variables
	*/
	private void updateList(JList list)
	{
		Integer[] indexes = (Integer[])selections.keySet().toArray(new Integer[0]);
		Vector index_vector = new Vector();

		for( int i=0 ; i<indexes.length ; i++ )
			if( ((Boolean)selections.get(indexes[i])).booleanValue() )
				index_vector.add(indexes[i]);

		int[] real_indexes = new int[index_vector.size()];

		for( int i=0 ; i<real_indexes.length ; i++ )
			real_indexes[i] = ((Integer)index_vector.elementAt(i)).intValue();

		list.setSelectedIndices(real_indexes);
	}

	/**
	* Initializes all the selections
	* @param list list of variables
	*/
	private void initSelections(VariableDefinition[] list)
	{
		String[] initiallySelected = settingsTSC.getDisplayedData();

		Set to_select = new HashSet();

		for(int k=0 ; k<initiallySelected.length ; k++)
			to_select.add(initiallySelected[k]);

		for( int i=0 ; i<list.length ; i++ )
		{
			VariableDefinition variable = list[i];
			// Matched by raw name. Stored names with no row here are not kept by the next
			// updateSettings.
			if(to_select.contains(variable.getRawName()))
				selections.put(new Integer(i),new Boolean(true));
			else
				selections.put(new Integer(i),new Boolean(false));
		}
	}

	/**
	* Collects the available variables of a protocol on a layer
	* @param layer id of the layer
	* @param protocol raw name of the protocol
	* @return the list of variables
	*/
	private Vector getVariables(int layer, String protocol)
	{
		Layer selectedLayer = null;
		for (Iterator it = data.getLayers().iterator(); it.hasNext();)
		{
			Layer current = (Layer) it.next();
			if (current.getId() == layer)
			{
				selectedLayer = current;
				break;
			}
		}
		Vector v = new Vector();
		// With no layer of that id, the result is empty, so the list and the map stay empty.
		if (selectedLayer != null)
		{
			for (Iterator it = data.getAvailableVariables(selectedLayer).iterator();it.hasNext();)
			{
				VariableDefinition current = (VariableDefinition) it.next();
				if( current.getProtocol().getRawName().equalsIgnoreCase(protocol) )
					v.add(current);
			}
		}
		return v;
	}

	/**
	* Custom cell renderer to show the full variable name
	*/
	class SettingsPanelCellRenderer extends DefaultListCellRenderer
	{
		public SettingsPanelCellRenderer() {}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
			super.setText( ((VariableDefinition)value).getProtocol().getName()+"-"+((VariableDefinition)value).getFullName() );
			return this;
		}
	}
}
