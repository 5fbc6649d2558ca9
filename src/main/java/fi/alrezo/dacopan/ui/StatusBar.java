/*
 * Builds the status bar as a left-aligned row of a mode label, a holder for the time panel, and a
 * restore button that starts hidden. Callers drive it through setStateMode, setTimePanel and
 * setRestoreScenarioDialogButton, and the button only forwards clicks to the main frame. The
 * nested TimePanel is an animation panel that rewrites its time label on each stepTo.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * The bar under the main window: the animator mode, the current time and a button that shows
 * the animation sequence dialog again after it was closed.
 */
public class StatusBar extends JPanel {

	private final JLabel modeLabel = new JLabel();

	/**
	 * Keeps the time panel between the mode label and the button in the flow order, so
	 * setTimePanel can swap the holder's one child without moving it.
	 */
	private final JPanel timeHolder = new JPanel(new BorderLayout());

	private final JButton restoreButton;

	public StatusBar(final MainFrame mainFrame) {
		super(new FlowLayout(FlowLayout.LEFT, 10, 2));
		setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		// Transparent so the bar's background shows around the time panel.
		timeHolder.setOpaque(false);

		restoreButton = new JButton(Localization.getString("ui.status_restore_sequence"));
		UserInterface.setDefaultButtonFont(restoreButton);
		// Stays hidden until setRestoreScenarioDialogButton(true) is called.
		restoreButton.setVisible(false);
		restoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mainFrame.restoreAnimationSequenceDialog();
			}
		});

		add(modeLabel);
		add(timeHolder);
		add(restoreButton);
	}

	public void setTimePanel(AbstractAnimationPanel panel) {
		// Removes the previous panel first so the holder never shows two. Revalidate and repaint
		// are needed because the child changes after the bar has been laid out.
		timeHolder.removeAll();
		timeHolder.add(panel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * @param mode 1 explore, 2 scenario, any other value shows no mode
	 */
	public void setStateMode(int mode) {
		if (mode == 1) {
			modeLabel.setText(Localization.getString("ui.status_mode", Localization.getString("ui.mode_explore")));
		} else if (mode == 2) {
			modeLabel.setText(Localization.getString("ui.status_mode", Localization.getString("ui.mode_scenario")));
		} else {
			modeLabel.setText("");
		}
	}

	public void setRestoreScenarioDialogButton(boolean visible) {
		restoreButton.setVisible(visible);
	}

	/**
	 * Shows the current animation time.
	 */
	public static class TimePanel extends AbstractAnimationPanel {

		private final JLabel timeLabel = new JLabel();

		public TimePanel(MainFrame mainFrame) {
			super(mainFrame);
			setOpaque(false);
			add(timeLabel);
			// Fills the label with time 0 so it is not blank before the first step.
			stepTo(0);
		}

		public void stepTo(float t) {
			timeLabel.setText(Localization.getString("ui.status_time", MSCPanel.formatTime(t)));
		}
	}
}
