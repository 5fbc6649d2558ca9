package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.contsig.ControlSignalsListener;

import javax.swing.JPanel;

/**
 * Helper class, used for implementing animated panels.
 */
public abstract class AbstractAnimationPanel extends JPanel implements ControlSignalsListener {
    protected final MainFrame mainFrame;

    public AbstractAnimationPanel(final MainFrame mainFrame) {
        super();
        /*
         * Store the main frame, so that we can always access other classes.
         */
        this.mainFrame = mainFrame;
        /*
         * Set the background color of the panel accordingly.
         */
        setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);
    }

    /**
     * The step is ignored and the panel jumps to the absolute time, so a subclass only needs to
     * implement stepTo.
     */
    public void advance(final float step, final float time) {
        stepTo(time);
    }

    /**
     *  Moves the animation to time <code>t</code>.
     * @param t the new time.
     */
    public abstract void stepTo(float t);

    /**
     * Empty by default, so subclasses override only the mode changes they care about.
     */
    public void toPlayMode() {
    // does nothing, override in subclass
    }

    public void toPauseMode() {
    // does nothing, override in subclass
    }
}
