import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Waits for, finds and works what the program shows, as a user would.
 */
class Ui {
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first matching component in a showing window, waiting until there is one. */
	static <T extends Component> T find(Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			found.clear();
			for (Window window : Window.getWindows())
				if (window.isShowing())
					collect(window, type, test, found);
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
		if (type.isInstance(c) && test.test(type.cast(c)))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, type, test, found);
	}

	static void click(String text) {
		AbstractButton button = find(AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
		EventQueue.invokeLater(button::doClick);
	}

	/** Types the input (if any) into the showing option pane whose message holds the words, then OK. */
	static void answer(String message, String input) {
		JOptionPane pane = find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(message));
		List<JTextField> fields = new ArrayList<JTextField>();
		List<JButton> ok = new ArrayList<JButton>();
		collect(pane, JTextField.class, f -> true, fields);
		collect(pane, JButton.class, b -> "OK".equals(b.getText()), ok);
		EventQueue.invokeLater(() -> {
			if (input != null)
				fields.get(0).setText(input);
			ok.get(0).doClick();
		});
		waitFor(() -> !pane.isShowing());
		try {
			EventQueue.invokeAndWait(() -> { }); // until what the answer sets off has run or waits again
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what blocks in a modal dialog on a thread of its own. */
	static Thread modal(Runnable dialog) {
		Thread thread = new Thread(dialog);
		thread.start();
		return thread;
	}
}
