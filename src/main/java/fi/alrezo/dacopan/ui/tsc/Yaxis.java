package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.Localization;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A panel that represents graph's y-axis with labels.
 * Actual positions of labels are defined by objects that have
 * a reference to this panel.
 */
public class Yaxis extends JPanel {
	private Label[] labels;
	private long first_seqno;
	private String title;

	public Yaxis() {
		super();
		title = Localization.getString("panel.tsc.yaxis.title");		
		return;
	}

	public Dimension getPreferredSize() {		
		return new Dimension(100, 50);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	/**
	 * Labels with text
	 */
	void setLabels(Label[] l) {
		labels = l;

		if (l != null && l.length > 0) {
			// A null or empty array keeps the previous first_seqno.
			first_seqno = l[0].getSEQNO();	
		}
			
		return;
	}


	/**
	 * It makes a String representation of a given label.
	 */
	private String getText(Label l) {
		long seqno;
		seqno = l.getSEQNO();
		return (new Long(seqno)).toString();
	}
	
	/**
	 * In case the panel needs repainting.
	 */
	public void paintComponent(Graphics g) {
		// Clears the old labels; the background fill leaves its colour set, so the text colour
		// is set again.
		super.paintComponent(g);
		g.setColor(getForeground());
		// The title is drawn even when no labels are set.
		g.drawString(title,
					 5,
					 this.getSize().height - 5);

		if (labels == null)
			return;
		
		for (int i=0; i<labels.length; i++) {
			int pos = labels[i].getPos();
			// Labels 10 px or less from the top are skipped; a baseline that high would cut the
			// text off at the top.
			if (pos > 10) {
				g.drawString(getText(labels[i]),
							 5,
							 labels[i].getPos());
			}
		}

		return;
	}

	
	/**
	 * One individual label on the y-axis
	 */
	public static class Label {
		private int pos; // vertical position
		private long seqno;

		public Label(int pos, long seqno) {
			this.pos = pos;
			this.seqno = seqno;
		}

		public int getPos() {
			return pos;
		}

		public long getSEQNO() {
			return seqno;
		}		
	}

}
