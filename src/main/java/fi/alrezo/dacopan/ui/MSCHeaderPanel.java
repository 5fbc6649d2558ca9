/*
 * Shows the per-host data a message sequence chart header needs beyond the trace, laid out by a
 * GridBagLayout in three rows. The top row holds the left and right host IP labels. The middle row
 * holds two read-only tables listing each host's static variable names and values. The bottom row
 * is a strip that paints variable names at the horizontal positions of the parent chart's columns.
 * Building the components reads the hosts from the settings, and painting reads the column model
 * from the parent chart.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.StaticVariable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
* A panel to display information about a message sequence chart header that
* cannot be derived from the message trace, e.g. host IP addresses and static
* variable data.
*/
public class MSCHeaderPanel extends JPanel {
    
    private SettingsMSC settings;
    
    private MSCPanel parentMSC;
    
    private JLabel jLabelHostLeft;
    
    private JLabel jLabelHostRight;
    
    private JPanel jPanelColumnHeadingPanel;
    
    private JTable jTableHostVariablesLeft;
    
    private JTable jTableHostVariablesRight;
    
    public MSCHeaderPanel(SettingsMSC settings, MSCPanel parentMSC) {
        this.settings = settings;
        this.parentMSC = parentMSC;
        
        // Must run after both fields are assigned, because building the labels and table models
        // dereferences settings at once.
        initComponents();
    }
    
    private void initComponents() {
        jLabelHostLeft = new JLabel();
        jLabelHostRight = new JLabel();
        jTableHostVariablesLeft = new JTable();
        jTableHostVariablesRight = new JTable();
        jPanelColumnHeadingPanel = new ColumnHeadingPanel(this);
        
        setLayout(new GridBagLayout());
        
        jLabelHostLeft.setText("Host A: " + settings.getLeftHost().getIp());
        GridBagConstraints jLabelHostLeftConstraints = new GridBagConstraints();
        jLabelHostLeftConstraints.insets = new Insets(2,4,2,4);
        // These constraints keep the default relative grid position, so the two labels sit side by
        // side in the first row.
        add(jLabelHostLeft, jLabelHostLeftConstraints);
        
        jLabelHostRight.setText("Host B: " + settings.getRightHost().getIp());
        GridBagConstraints jLabelHostRightConstraints = new GridBagConstraints();
        jLabelHostRightConstraints.insets = new Insets(2,4,2,4);
        add(jLabelHostRight, jLabelHostRightConstraints);
        
        jTableHostVariablesLeft.setModel(
            new HostVariableTableModel(this, settings.getLeftHost()));
        // Column auto-resizing is off and the size is set to 80 by 40, but fill HORIZONTAL below
        // still stretches the table to the width of its grid cell.
        jTableHostVariablesLeft.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTableHostVariablesLeft.setFocusable(false);
        jTableHostVariablesLeft.setMinimumSize(new Dimension(80, 40));
        jTableHostVariablesLeft.setPreferredSize(new Dimension(80, 40));
        jTableHostVariablesLeft.setRowSelectionAllowed(false);
        GridBagConstraints jTableLeftConstraints = new GridBagConstraints();
        jTableLeftConstraints.gridx = 0;
        jTableLeftConstraints.gridy = 1;
        jTableLeftConstraints.fill = GridBagConstraints.HORIZONTAL;
        jTableLeftConstraints.insets = new Insets(0,4,0,4);
        // Equal 0.5 weights on the two tables split any extra width evenly between the left and
        // right host.
        jTableLeftConstraints.weightx = 0.5;
        add(jTableHostVariablesLeft, jTableLeftConstraints);
        
        jTableHostVariablesRight.setModel(
            new HostVariableTableModel(this, settings.getRightHost()));
        jTableHostVariablesRight.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTableHostVariablesRight.setFocusable(false);
        jTableHostVariablesRight.setMinimumSize(new Dimension(80, 40));
        jTableHostVariablesRight.setPreferredSize(new Dimension(80, 40));
        jTableHostVariablesRight.setRowSelectionAllowed(false);
        GridBagConstraints jTableRightConstraints = new GridBagConstraints();
        jTableRightConstraints.gridx = 1;
        jTableRightConstraints.gridy = 1;
        jTableRightConstraints.fill = GridBagConstraints.HORIZONTAL;
        jTableRightConstraints.insets = new Insets(0,4,0,4);
        jTableRightConstraints.weightx = 0.5;
        add(jTableHostVariablesRight, jTableRightConstraints);
        
        GridBagConstraints jPanelColumnHeadingPanelConstraints = 
            new GridBagConstraints();
        jPanelColumnHeadingPanelConstraints.gridx = 0;
        jPanelColumnHeadingPanelConstraints.gridy = 2;
        // Spans both grid columns and, with weight 1.0 on each axis, takes all the space left
        // below the tables, so headings can be drawn across the whole panel width.
        jPanelColumnHeadingPanelConstraints.gridwidth = 2;
        jPanelColumnHeadingPanelConstraints.fill = GridBagConstraints.BOTH;
        jPanelColumnHeadingPanelConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelColumnHeadingPanelConstraints.weightx = 1.0;
        jPanelColumnHeadingPanelConstraints.weighty = 1.0;
        add(jPanelColumnHeadingPanel, jPanelColumnHeadingPanelConstraints);
    }
    
    private static class ColumnHeadingPanel extends JPanel {
        
        private final MSCHeaderPanel headerPanel;
        
        private ColumnHeadingPanel(MSCHeaderPanel headerPanel) {
            this.headerPanel = headerPanel;
        }
        
        protected void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            
            // The column model is fetched on every repaint, so the headings follow the chart's
            // current column edges and widths; left columns are painted before right ones.
            final MSCPanel.MSCColumnModel columnModel =
                headerPanel.parentMSC.getColumnModel();
            paintLabels(g2d, columnModel.getLeftCols());
            paintLabels(g2d, columnModel.getRightCols());
        }
        
        private void paintLabels(
            Graphics2D g2d, MSCPanel.MSCColumnModel.MSCColumn[] columns)
        {
            for (int i = 0; i < columns.length; i++) {
                // Clipping to the column's horizontal span cuts off a name longer than its column
                // at the column edge. A baseline at the font ascent puts the top of the text at
                // the panel's top.
                g2d.setClip(columns[i].getLeftEdge(), 0,
                    columns[i].getWidth(), getHeight());
                g2d.drawString(columns[i].getVariable().getName(),
                    columns[i].getLeftEdge(), g2d.getFontMetrics().getAscent());
            }
        }
        
    }
    
    /**
    * Table model for the host variables.
    *
    * The first column holds the names of the variables, the second their
    * values.
    */
    private static class HostVariableTableModel extends AbstractTableModel {
        
        /**
         * Stored column-major: the first index picks the table column (0 for names, 1 for values)
         * and the second picks the row, so three variables give a 2 by 3 array.
         */
        private String[][] tableData;
        
        private final MSCHeaderPanel headerPanel;
        
        public HostVariableTableModel(
            MSCHeaderPanel headerPanel, Host host)
        {
            this.headerPanel = headerPanel;
            
            List staticVariables = host.getStaticVariables();
            // A host with no static variables yields two empty arrays, so getRowCount returns 0.
            tableData = new String[2][staticVariables.size()];
            
            int i = 0;
            for (Iterator variableIter = staticVariables.iterator();
                 variableIter.hasNext(); ++i)
            {
                // The raw list's elements are cast here, and i advances with the iterator, so row
                // i holds the i-th variable.
                StaticVariable variable = (StaticVariable)variableIter.next();
                tableData[0][i] = variable.getName();
                tableData[1][i] = variable.getValue();
            }
        }
        
        /*
         * From javax.swing.table.TableModel
         */
        public int getColumnCount() {
            return 2;
        }
        
        public int getRowCount() {
            int rows = tableData[0].length;
            return rows;
        }
        
        public Object getValueAt(int row, int column) {
            // Indices are swapped to match the column-major storage; for example, getValueAt(2, 1)
            // reads tableData[1][2], the value of the third variable.
            return tableData[column][row];
        }
        
    }
    
}
