/*
 * Helpers for Swing tests. edt runs code on the event dispatch thread through invokeAndWait,
 * returns its result and rethrows any exception it threw. openSample builds, shows and loads a
 * MainFrame there, and waitUntil polls a condition on that thread. findAll, find, button and
 * listItems search a component tree depth-first, with parents before their children.
 */
package fi.alrezo.dacopan.ui;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Test helpers: runs code on the event thread and finds components in a window.
 */
public class Frames {

    /**
     * Unlike Runnable, this lets a void lambda throw checked exceptions.
     */
    public interface Action {
        void run() throws Exception;
    }

    public static <T> T edt(final Callable<T> call) throws Exception {
        // One-element arrays carry the result and exception out of the lambda, whose captured
        // locals must be effectively final.
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        // invokeAndWait blocks until the code has run, and it cannot be called from the event
        // thread itself.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                // Runtime exceptions are caught here too, so they reach the caller as thrown
                // rather than wrapped by invokeAndWait.
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return (T) result[0];
    }

    public static void edt(final Action action) throws Exception {
        // The block returns null, so it only fits Callable, and this call goes to the
        // result-returning overload.
        edt(() -> {
            action.run();
            return null;
        });
    }

    /** A main frame as main builds it, shown, with the sample open. */
    public static MainFrame openSample() throws Exception {
        return edt(() -> {
            MainFrame frame = new MainFrame();
            frame.setVisible(true);
            frame.loadAnimationFile(new File("examples/sample.pef"));
            return frame;
        });
    }

    public static void waitUntil(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked on the event thread every 20 ms; on timeout the loop just ends
        // without throwing, so callers must assert afterwards.
        while (!edt(() -> condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    public static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // A matching container is still searched, so nested matches are found as well.
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }

    public static <T> T find(Container container, Class<T> type) {
        List<T> found = findAll(container, type);
        // Gives the first match in depth-first order, or null.
        return found.isEmpty() ? null : found.get(0);
    }

    public static AbstractButton button(Container container, String text) {
        for (AbstractButton button : findAll(container, AbstractButton.class)) {
            // Needs an exact match of the button's text, so the label depends on the current
            // language.
            if (text.equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    /** The items of the first list in the container. */
    public static List<Object> listItems(Container container) {
        // Reads the model of the first JList found depth-first.
        JList list = find(container, JList.class);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(list.getModel().getElementAt(i));
        }
        return items;
    }
}
