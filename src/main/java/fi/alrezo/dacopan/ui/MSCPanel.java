package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The message sequence chart of one layer between two hosts. Every unit is an arrow from its
 * sender at its send time to its receiver at its receive time; only what has happened up to the
 * current time is drawn. Header field values are written on the arrows, and the variable columns
 * beside each lifeline show that host's values.
 */
public class MSCPanel extends AbstractAnimationPanel {

	private static final int COLUMN_WIDTH = 60;
	private static final int MARGIN = 10;
	private static final int LIFELINE_GAP = 50;
	private static final int TOP = 25;
	private static final int BOTTOM = 25;
	private static final int ARROW_SIZE = 8;
	/** The least width between the two lifelines. */
	private static final int ARROW_ROOM = 180;

	private static final Color FAT_UNIT_COLOR = new Color(50, 70, 160, 60);
	private static final Color DROPPED_COLOR = Color.RED;
	private static final Color NOW_LINE_COLOR = new Color(220, 0, 0);
	private static final Color COLUMN_COLOR = new Color(225, 225, 225);

	private final SettingsMSC settings;

	private final CalcYCoord calc;

	/** The units of the layer between the two hosts, in time order. */
	private final List units = new ArrayList();

	private final MSCColumnModel columnModel = new MSCColumnModel();

	private final JPanel chart = new ChartPanel();

	private float realTime = 0;

	public MSCPanel(MainFrame mainFrame, SettingsMSC settings) {
		super(mainFrame);
		this.settings = settings;
		calc = new CalcYCoord(mainFrame.getDataView(), settings);
		for (Iterator i = mainFrame.getDataView().getUnitsForLayer(settings.getLayer()).iterator(); i.hasNext();) {
			TransferUnit unit = (TransferUnit) i.next();
			if (isShownHost(unit.getSource()) && isShownHost(unit.getDestination())) {
				units.add(unit);
			}
		}

		setLayout(new BorderLayout());
		chart.setBackground(Color.WHITE);
		JScrollPane scrollPane = new JScrollPane(chart);
		// The header scrolls sideways with the chart, as wide as it and with a line for the headings.
		scrollPane.setColumnHeaderView(new MSCHeaderPanel(settings, this) {
			public Dimension getPreferredSize() {
				return new Dimension(chart.getPreferredSize().width, super.getPreferredSize().height
						+ chart.getFontMetrics(chart.getFont().deriveFont((float) settings.getFontSize())).getHeight());
			}
		});
		add(scrollPane, BorderLayout.CENTER);
	}

	public CalcYCoord getCalcYCoord() {
		return calc;
	}

	public MSCColumnModel getColumnModel() {
		return columnModel;
	}

	/** The current time of the chart. */
	public float getRealTime() {
		return realTime;
	}

	/** Moves the chart to the time and keeps the now line in view. */
	public void stepTo(float t) {
		realTime = t;
		int y = getYForTime(t);
		chart.scrollRectToVisible(new Rectangle(chart.getVisibleRect().x, y - TOP, 1, TOP + BOTTOM));
		chart.repaint();
	}

	private boolean isShownHost(Host host) {
		return host == settings.getLeftHost() || host == settings.getRightHost();
	}

	private int getYForTime(float time) {
		return TOP + calc.getYCoordForTime(time);
	}

	private int getLifelineOffset() {
		return MARGIN + settings.getVariablesColumns().length * COLUMN_WIDTH + LIFELINE_GAP;
	}

	private int getLifelineX(Host host) {
		int offset = getLifelineOffset();
		return host == settings.getLeftHost() ? offset : chart.getWidth() - offset;
	}

	/** Times as the program shows them: seconds with three decimals. */
	static String formatTime(float time) {
		return String.format("%.3f", new Float(time));
	}

	/**
	 * The variable columns: one per column variable beside each lifeline.
	 */
	public class MSCColumnModel {

		public MSCColumn[] getLeftCols() {
			return getColumns(settings.getLeftHost(), MARGIN);
		}

		public MSCColumn[] getRightCols() {
			return getColumns(settings.getRightHost(),
					chart.getWidth() - MARGIN - settings.getVariablesColumns().length * COLUMN_WIDTH);
		}

		private MSCColumn[] getColumns(Host host, int leftEdge) {
			VariableDefinition[] variables = settings.getVariablesColumns();
			MSCColumn[] columns = new MSCColumn[variables.length];
			for (int i = 0; i < variables.length; i++) {
				columns[i] = new MSCColumn(host, variables[i], leftEdge + i * COLUMN_WIDTH);
			}
			return columns;
		}

		/** A column showing one host's values of one variable. */
		public class MSCColumn {
			private final Host host;
			private final VariableDefinition variable;
			private final int leftEdge;

			private MSCColumn(Host host, VariableDefinition variable, int leftEdge) {
				this.host = host;
				this.variable = variable;
				this.leftEdge = leftEdge;
			}

			public int getLeftEdge() {
				return leftEdge;
			}

			public int getWidth() {
				return COLUMN_WIDTH;
			}

			public VariableDefinition getVariable() {
				return variable;
			}

			public Host getHost() {
				return host;
			}
		}
	}

	/**
	 * The drawing of the chart, as tall as the layer's events need and at least as wide as both
	 * column sets and the arrows between the lifelines.
	 */
	private class ChartPanel extends JPanel {

		public Dimension getPreferredSize() {
			return new Dimension(2 * getLifelineOffset() + ARROW_ROOM, TOP + calc.getLastYCoord() + BOTTOM);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g.create();
			if (mainFrame.getSettings().getAntiAliasing()) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			g2d.setFont(getFont().deriveFont((float) settings.getFontSize()));

			MSCColumnModel.MSCColumn[][] sides = { columnModel.getLeftCols(), columnModel.getRightCols() };
			paintColumns(g2d, sides);
			paintLifeline(g2d, settings.getLeftHost());
			paintLifeline(g2d, settings.getRightHost());

			// Nothing after the current time is drawn.
			int nowY = getYForTime(realTime);
			Graphics2D past = (Graphics2D) g2d.create();
			past.clipRect(0, 0, getWidth(), nowY + 1);
			for (Iterator i = units.iterator(); i.hasNext();) {
				TransferUnit unit = (TransferUnit) i.next();
				if (unit.getSendStart() <= realTime) {
					paintUnit(past, g2d, unit, sides);
				}
			}
			past.dispose();

			g2d.setColor(NOW_LINE_COLOR);
			g2d.drawLine(0, nowY, getWidth(), nowY);
			String now = formatTime(realTime);
			g2d.drawString(now, getWidth() - g2d.getFontMetrics().stringWidth(now) - 2, nowY - 2);
			g2d.dispose();
		}

		private void paintColumns(Graphics2D g2d, MSCColumnModel.MSCColumn[][] sides) {
			for (int s = 0; s < sides.length; s++) {
				for (int i = 0; i < sides[s].length; i++) {
					g2d.setColor(COLUMN_COLOR);
					g2d.drawRect(sides[s][i].getLeftEdge(), 0, COLUMN_WIDTH, getHeight());
				}
			}
		}

		private void paintLifeline(Graphics2D g2d, Host host) {
			int x = getLifelineX(host);
			g2d.setColor(Color.BLACK);
			g2d.drawString(host.getHostname(), x - g2d.getFontMetrics().stringWidth(host.getHostname()) / 2,
					g2d.getFontMetrics().getAscent());
			g2d.setStroke(new BasicStroke(2));
			g2d.drawLine(x, TOP, x, getHeight());
			g2d.setStroke(new BasicStroke(1));
		}

		/**
		 * Paints a unit through g2d; its time stamps go through whole, which is not cut at the
		 * now line.
		 */
		private void paintUnit(Graphics2D g2d, Graphics2D whole, TransferUnit unit,
				MSCColumnModel.MSCColumn[][] sides) {
			int xs = getLifelineX(unit.getSource());
			int xd = getLifelineX(unit.getDestination());
			int ys = getYForTime(unit.getSendStart());
			int yr = getYForTime(unit.getReceiveEnd());
			boolean arrived = unit.getReceiveEnd() <= realTime;

			if (!unit.isOneUnit()) {
				// A unit sent and received over a while is a band between its start and end times.
				Polygon band = new Polygon();
				band.addPoint(xs, ys);
				band.addPoint(xd, getYForTime(unit.getReceiveStart()));
				band.addPoint(xd, yr);
				band.addPoint(xs, getYForTime(unit.getSendEnd()));
				g2d.setColor(FAT_UNIT_COLOR);
				g2d.fillPolygon(band);
			}

			int xe = unit.isDropped() ? (xs + xd) / 2 : xd;
			g2d.setColor(unit.isDropped() ? DROPPED_COLOR : Color.BLACK);
			g2d.drawLine(xs, ys, xe, yr);
			if (arrived && unit.isDropped()) {
				g2d.drawLine(xe - ARROW_SIZE / 2, yr - ARROW_SIZE / 2, xe + ARROW_SIZE / 2, yr + ARROW_SIZE / 2);
				g2d.drawLine(xe - ARROW_SIZE / 2, yr + ARROW_SIZE / 2, xe + ARROW_SIZE / 2, yr - ARROW_SIZE / 2);
			} else if (arrived) {
				paintArrowHead(g2d, xs, ys, xd, yr);
			}

			paintHeaderFields(g2d, unit, xs, ys, xe, yr);
			paintColumnValues(g2d, unit, ys, yr, sides);

			if (settings.showTimeStamps()) {
				whole.setColor(Color.DARK_GRAY);
				paintTimeStamp(whole, formatTime(unit.getSendStart()), xs, ys);
				if (arrived) {
					paintTimeStamp(whole, formatTime(unit.getReceiveEnd()), xe, yr);
				}
			}
		}

		private void paintArrowHead(Graphics2D g2d, int x1, int y1, int x2, int y2) {
			double angle = Math.atan2(y2 - y1, x2 - x1);
			for (int side = -1; side <= 1; side += 2) {
				double a = angle + Math.PI + side * Math.PI / 7;
				g2d.drawLine(x2, y2, x2 + (int) (ARROW_SIZE * Math.cos(a)), y2 + (int) (ARROW_SIZE * Math.sin(a)));
			}
		}

		private void paintHeaderFields(Graphics2D g2d, TransferUnit unit, int x1, int y1, int x2, int y2) {
			StringBuffer text = new StringBuffer();
			VariableDefinition[] fields = settings.getVariablesCenter();
			for (int i = 0; i < fields.length; i++) {
				String value = unit.getValue(fields[i]);
				if (value != null) {
					text.append(text.length() > 0 ? "  " : "").append(fields[i].getName()).append('=').append(value);
				}
			}
			if (text.length() > 0) {
				g2d.setColor(Color.BLUE.darker());
				int width = g2d.getFontMetrics().stringWidth(text.toString());
				g2d.drawString(text.toString(), (x1 + x2 - width) / 2, (y1 + y2) / 2 - 3);
			}
		}

		private void paintColumnValues(Graphics2D g2d, TransferUnit unit, int ys, int yr,
				MSCColumnModel.MSCColumn[][] sides) {
			g2d.setColor(Color.BLACK);
			for (int s = 0; s < sides.length; s++) {
				for (int i = 0; i < sides[s].length; i++) {
					MSCColumnModel.MSCColumn column = sides[s][i];
					String value = unit.getValue(column.getVariable(), column.getHost());
					if (value != null) {
						int y = column.getHost() == unit.getSource() ? ys : yr;
						g2d.drawString(value, column.getLeftEdge() + 3, y + g2d.getFontMetrics().getAscent() / 2);
					}
				}
			}
		}

		private void paintTimeStamp(Graphics2D g2d, String text, int x, int y) {
			int width = g2d.getFontMetrics().stringWidth(text);
			int leftX = getLifelineX(settings.getLeftHost());
			g2d.drawString(text, x == leftX ? x - width - 4 : x + 4, y + g2d.getFontMetrics().getAscent() / 2);
		}
	}
}
