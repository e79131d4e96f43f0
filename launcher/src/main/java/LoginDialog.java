/*
 * Shows a modal login form prefilled from the cookie that Main holds, and hands the edited
 * username, password and save choice back to Main. The constructor builds the whole form and ends
 * with setVisible(true), which blocks until the Go button hides the dialog, so the caller resumes
 * only after setLoginCookie has run.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDialog extends JDialog {
    
    public LoginDialog(final Main main) {
        // The true flag makes the dialog modal, owned by the Main window.
        super(main, "Login", true);
        
        // This value must not be null, because indexOf is called on it directly.
        final String loginCookie = main.getLoginCookie();
        
        // The cookie is split at its first pipe: "u|a|b" gives username "u" and password "a|b". A
        // cookie with no pipe, including an empty one, leaves both fields blank.
        int pipe = loginCookie.indexOf('|');
        final String username, password;
        
        if (pipe == -1) {
            username = "";
            password = "";
        } else {
            username = loginCookie.substring(0, pipe);
            password = loginCookie.substring(pipe + 1);
        }
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        panel.add(new JLabel("Note: Password is stored in plain text."));
        panel.add(Box.createVerticalStrut(5));
        
        Box box = Box.createHorizontalBox();
        box.add(new JLabel("Username:"));
        box.add(Box.createHorizontalStrut(5));
        final JTextField usernameField = new JTextField(10);
        box.add(usernameField);
        panel.add(box);
        usernameField.setText(username);
        panel.add(Box.createVerticalStrut(5));
        
        box = Box.createHorizontalBox();
        box.add(new JLabel("Password:"));
        box.add(Box.createHorizontalStrut(5));
        final JPasswordField passwordField = new JPasswordField(10);
        box.add(passwordField);
        panel.add(box);
        passwordField.setText(password);
        panel.add(Box.createVerticalStrut(5));
        
        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        final JCheckBox checkBox = new JCheckBox();
        box.add(checkBox);
        box.add(Box.createHorizontalStrut(5));
        box.add(new JLabel("Save Information"));
        box.add(Box.createHorizontalGlue());
        panel.add(box);
        
        // Save Information starts ticked only when a stored username or password was found, so a
        // saved login stays saved unless the user unticks it.
        checkBox.setSelected(!username.isEmpty() || !password.isEmpty());
        panel.add(Box.createVerticalStrut(5));
        
        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        final JButton button = new JButton("Go!");
        box.add(button);
        box.add(Box.createHorizontalGlue());
        panel.add(box);
        
        button.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Both values are trimmed before Main receives them. Hiding the dialog then ends
                // the blocking setVisible call in the constructor.
                main.setLoginCookie(usernameField.getText().trim(),
                        passwordField.getText().trim(), checkBox.isSelected());
                setVisible(false);
            }
        });
        
        // Pressing Enter in either field fires Go.
        getRootPane().setDefaultButton(button);
        
        add(panel);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
