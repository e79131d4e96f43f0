/*
 * Reads the first line of version.txt from SITE when constructed and, unless it equals VERSION,
 * lays out a label and an OK button and shows the dialog; all the work happens in the constructor.
 * A failed read prints to standard error and returns before anything is laid out, so the dialog is
 * never shown. As the dialog is modal, setVisible(true) at the end blocks the constructing thread
 * until OK hides it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells, in a modal dialog, of a newer version on the client site; shows
 * nothing when this one is the newest or the site can't be read.
 */
public class UpdateDialog extends JDialog {
    
    /**
     * The version of this client.
     */
    public static final String VERSION = "1.0";
    
    private static final String SITE = "http://client-site.example/";
    
    public UpdateDialog(final Main main) {
        super(main, "Update", true);
        
        final String version;
        try {
            // The first line of version.txt names the newest version
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    new URL(SITE + "version.txt").openStream()))) {
                version = in.readLine();
            }
        } catch (IOException ioe) {
            System.err.println("Could not check for updates: " + ioe.toString());
            return;
        }
        // Only exact string equality counts as current, so any other first line, older or newer,
        // shows the notice.
        if (VERSION.equals(version))
            return;
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        panel.add(new JLabel("Version " + version + " is available at " + SITE));
        panel.add(Box.createVerticalStrut(5));
        
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        final JButton button = new JButton("OK");
        box.add(button);
        box.add(Box.createHorizontalGlue());
        panel.add(box);
        
        button.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        
        // Enter then presses OK as well.
        getRootPane().setDefaultButton(button);
        
        add(panel);
        pack();
        // A null component centres the packed dialog on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
