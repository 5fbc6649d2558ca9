/*
 * Reports progress of a long task through a message, a total amount, a step size and step
 * advances, and is then closed. NoopIndicator does nothing on every call, for callers that need no
 * display.
 */
package fi.alrezo.dacopan.ui;

public interface ProgressIndicator {

	final class NoopIndicator implements ProgressIndicator {
		public void close() {
		}

		public void setMessage(final String text) {
		}

		public void setProgress(final float total) {
		}

		public void setStep(final float step) {
		}

		public void step() {
		}
	}

	void close();

	void setMessage(String text);

	void setProgress(final float amount);

	void setStep(float step);

	void step();
}
