import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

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

	/** Answers the showing option pane (its message must hold the given words) with the given input. */
	static void answer(String message, Object input) {
		JOptionPane pane = find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(message));
		if (input != null)
			pane.setInputValue(input);
		pane.setValue(JOptionPane.OK_OPTION);
		waitFor(() -> !pane.isShowing());
	}

	/** Runs what blocks in a modal dialog on a thread of its own. */
	static Thread modal(Runnable dialog) {
		Thread thread = new Thread(dialog);
		thread.start();
		return thread;
	}
}
