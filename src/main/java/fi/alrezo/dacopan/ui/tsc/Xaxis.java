package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.Localization;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * A panel that represents graph's x-axis with labels.
 * Actual positions of labels are defined by objects that have
 * a reference to this panel.
 */
public class Xaxis extends JPanel {
	public final static int SCALE_SECONDS = 0;
	public final static int SCALE_MILLISECONDS = 1;
	
	private Label[] labels;
	private double time_window;
    private NumberFormat second_formatter = new DecimalFormat();	
	private String title, scale_s, scale_ms;	

	public Xaxis() {
		super();
		title = Localization.getString("panel.tsc.xaxis.title");
		scale_s = Localization.getString("panel.tsc.xaxis.scale_s");
		scale_ms = Localization.getString("panel.tsc.xaxis.scale_ms");		
		second_formatter.setMinimumFractionDigits(1);
		second_formatter.setMaximumFractionDigits(1);			
		return;
	}

	public Dimension getPreferredSize() {
		return new Dimension(20, 20);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Labels with text
	 */
	void setLabels(Label[] l) {
		labels = l;
		return;
	}

	/**
	 * Time window extent (used to determine granularity of text
	 * labels i.e. in seconds or milliseconds
	 * @see getText
	 */
	void setExtent(double w) {
		time_window = w;
		return;
	}

	/**
	 * precision is a multiplier, not a digit count: round(0.456f, 100) gives 46 / 100 = 0.46.
	 */
	private float round(float num, int precision) {
		return (float)Math.round(num * precision) / precision;
	}

	/**
	 * It makes a String representation of a given label.
	 */	
	private String getText(float val, int scale) {
		// Windows over 1.5 seconds label whole seconds, so 3.6 becomes "4".
		if (time_window > 1.5) {
			return (new Integer(Math.round(val))).toString();
		}

		// Extract fractional part
		val = val - (int)val;
		
		// Shorter windows label only the fraction in milliseconds, to 10 ms steps above 0.01
		// seconds and to 1 ms below. For 2.456 with a 0.5 window: 0.456 becomes 0.46, shown as
		// "460".
		if (time_window > 0.01)
			val = round(val, 100);
		else
			val = round(val, 1000);
		
		// For 2.996 with a 0.5 window the fraction rounds to 1.00, giving 1000 and the label "0".
		val = val * 1000;

		// Fraction was rounded up to a whole second
		if ((int)val == 1000) {
			return "0";
		} else {
			return (new Integer((int)val)).toString();
		}
	}

    
	/**
	 * In case the panel needs repainting.
	 */
	public void paintComponent(Graphics g) {		
		String scale_text = null;
		int scale = SCALE_SECONDS;

		// Clears the old labels and title.
		super.paintComponent(g);

		if (labels == null)
			return;			

		if (time_window > 1.5) {
			scale = SCALE_MILLISECONDS;
			scale_text = scale_s;
		} else {
			scale = SCALE_SECONDS;
			scale_text = scale_ms;
		}
			
		g.setColor(Color.BLACK);		
		g.drawString(title + " (" + scale_text + ") ",
					 0, this.getSize().height - 5);		

		for (int i=0; i<labels.length; i++) {
			int pos = labels[i].getPos();				
			// Labels within 70 px of the left edge, where the title sits, or 50 px of the right
			// edge are not drawn.
			if (pos > 70 && pos < (this.getSize().width - 50)) {				
				g.drawString(getText(labels[i].getTime(), scale),
							 labels[i].getPos(),
							 this.getSize().height - 5);				
			}
		}

		return;
	}

	
	/**
	 * One individual label on the x-axis
	 */
	public static class Label {
		private int pos;
		private float seqno;

		public Label(int pos, float seqno) {
			this.pos = pos;
			this.seqno = seqno;
		}

		public int getPos() {
			return pos;
		}

		public float getTime() {
			return seqno;
		}		
	}

}
