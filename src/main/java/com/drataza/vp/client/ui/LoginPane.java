/*
 * Builds a spoken login form with username and password fields and OK and Cancel buttons. Each
 * part is announced through TTS.def when it gains focus, and typed keys are echoed by KeyReader,
 * masked for the password. Enter or OK calls finish. Escape or Cancel calls cancel, which blanks
 * the fields and then calls finish. finish sets __done, starts the Waiting indicator and tells the
 * LoginPaneObserver whether the login was confirmed. init and setVisible(true) reset the flags and
 * focus for a new attempt, and callers may poll done and wasCancelled instead of using the
 * observer.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaButton;
import com.drataza.util.ui.DratazaComponent;
import com.drataza.util.ui.DratazaPasswordField;
import com.drataza.util.ui.DratazaTextField;
import com.drataza.util.ui.HotkeyConfigurator;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class LoginPane extends JPanel implements DratazaComponent {

	private static final long serialVersionUID = -40354932187179061L;

	private LoginPaneObserver     __observer;

	private DratazaTextField      __username;
	private DratazaPasswordField  __password;

	private DratazaButton         __cancel;
	private DratazaButton         __ok;

	/**
	 * Set by cancel and cleared by init, setVisible(true) and each confirm; finish reports its
	 * inverse to the observer.
	 */
	private boolean __cancelled;
	/**
	 * Set by finish; cleared by init, notDone and setVisible(true).
	 */
	private boolean __done;
	/**
	 * While true, the next focus on the username field installs hotkeys and speaks the full
	 * introduction.
	 */
	private boolean __firstFocus;

	public LoginPane(LoginPaneObserver observer) {
		super();

		getAccessibleContext().setAccessibleName(TextResources.getInstance().get("userinfolabel"));
		setName("loginpane");

		__observer=observer;
		__done=false;
		__firstFocus=true;

		// The panel itself takes no focus, so focus lands on the fields and buttons.
		setFocusable(false);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.CENTER;
		c.gridx=0;
		c.gridy=0;

		// The inner panel is the only cell of the outer grid, so the whole form stays centred.
		add(buttonPanel,c);

		// ************** Button panel

		c.insets=new Insets(5,10,50,10);
		c.gridx=0;
		c.gridy=0;
		// The title spans both columns, and its 50-pixel bottom inset separates it from the
		// fields.
		c.gridwidth=2;

		JLabel label0 = new JLabel(" "+TextResources.getInstance().get("userinfolabel")+" ",JLabel.CENTER );
		label0.setFocusable(false);
		label0.setOpaque(true);
		buttonPanel.add(label0,c);

		// ************** Login fields
		c.insets=new Insets(5,10,15,10);
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=1;
		c.anchor=GridBagConstraints.WEST;
		// Label column weight 0.5 against 2.0 for the fields, so extra width goes mostly to the
		// fields.
		c.weightx=0.5;

		JLabel label = new JLabel(" "+TextResources.getInstance().get("username")+" ",JLabel.LEFT );
		label.setFocusable(false);
		label.setOpaque(true);
		buttonPanel.add(label,c);

		c.gridx=1;
		c.gridy=1;
		c.weightx=2.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		__username = new DratazaTextField(10);
		__username.getAccessibleContext().setAccessibleDescription("");

		buttonPanel.add(__username,c);
		label.setLabelFor(__username);

		__username.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				// The first focus installs hotkeys on this pane once and speaks the introduction
				// plus the prompt; later focus speaks only the prompt.
				if(__firstFocus) {
					HotkeyConfigurator.install(LoginPane.this);
					__firstFocus=false;
					if(TTS.def!=null)
						TTS.def.say(TextResources.getInstance().get("userinfo")+". "+TextResources.getInstance().get("enterusername")+".");
				} else {
					if(TTS.def!=null)
						TTS.def.say(TextResources.getInstance().get("enterusername")+".");
				}
			};
		});
		__username.addKeyListener(new KeyReader(TTS.def));
		__username.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				// F4 reads back the current username, or says that it is empty.
				if( ke.getKeyCode() == KeyEvent.VK_F4 ) {
					if(TTS.def==null)
						return;
					if( "".equals(__username.getText() ))
						TTS.def.sayAndForget(TextResources.getInstance().get("inusernameempty")+".");
					else
						TTS.def.sayAndForget(TextResources.getInstance().get("inusername")+ " " +__username.getText());
				} else if( ke.getKeyCode() == KeyEvent.VK_ESCAPE ) {
					cancel();
				}
			}
		});


		c.gridx=0;
		c.gridy=2;
		c.weightx=0.5;


		label = new JLabel(" "+TextResources.getInstance().get("password")+" ",JLabel.LEFT );
		label.setOpaque(true);
		buttonPanel.add(label,c);
		c.gridx=1;
		c.gridy=2;
		c.weightx=2.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		__password = new DratazaPasswordField(10);
		buttonPanel.add(__password,c);
		label.setLabelFor(__password);

		// The "star" resource text is the mask, so password characters are never spoken while
		// control keys are still named.
		__password.addKeyListener(new KeyReader(TTS.def,TextResources.getInstance().get("star")));
		__password.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				// Acts on release, like the username field's Enter traversal, so the press that
				// moved focus here does not also submit.
				if(ke.getKeyCode()==KeyEvent.VK_ENTER) {
					finish();
					__cancelled=false;
				}
				else if( ke.getKeyCode() == KeyEvent.VK_ESCAPE ) {
					cancel();
				}
			}
		});
		__password.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				// Selecting all lets new typing replace a password preset by init or setPassword.
				if( isVisible() ) {
					__password.selectAll();
					if(TTS.def!=null )
						TTS.def.say(TextResources.getInstance().get("enterpassword")+".");
				}
			};
		});

		// ************** Buttons
		JPanel buttonPanelRow = new JPanel();
		buttonPanelRow.setLayout(new FlowLayout());
		__ok = new DratazaButton(TextResources.getInstance().get("validate"));
		buttonPanelRow.add(__ok);
		__ok.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if( TTS.def != null )
					TTS.def.say(TextResources.getInstance().get("validatebutton")+".");
			}
		});
		__ok.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				// Enter and Space both confirm the login.
				switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					finish();
					__cancelled=false;
					break;
				}
			}
		});

		__cancel = new DratazaButton(TextResources.getInstance().get("cancel"));
		buttonPanelRow.add(__cancel);
		__cancel.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if( TTS.def != null )
					TTS.def.say(TextResources.getInstance().get("cancelbutton")+".");
			}
		});
		__cancel.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					if( isVisible() )
						cancel();
					break;
				}
			}
		});
		c.gridx=0;
		c.gridy=4;
		c.gridwidth=2;
		c.weightx=1.0;
		c.fill=GridBagConstraints.BOTH;
		buttonPanel.add(buttonPanelRow,c);


		// Released Enter key moves focus forward from username
		Set set=new HashSet(__username.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		set.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
		__username.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);

		// Add arrow keys to ok button
		set=new HashSet(__ok.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		set.add(KeyStroke.getKeyStroke("RIGHT"));
		__ok.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);

		// Add arrow keys to cancel button
		set=new HashSet(__ok.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		set.add(KeyStroke.getKeyStroke("LEFT"));
		__cancel.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);
	}

	/**
	 * Text for a "where am I" request depends on which of the four components has focus; it is
	 * empty when none of them does.
	 */
	public String getDescription() {
		if( __username.hasFocus() )
			return TextResources.getInstance().get("userinfo")+". "+TextResources.getInstance().get("enterusername")+".";
		if( __password.hasFocus() )
			return TextResources.getInstance().get("userinfo")+". "+TextResources.getInstance().get("enterpassword")+".";
		if( __ok.hasFocus() )
			return TextResources.getInstance().get("userinfo")+". "+TextResources.getInstance().get("okbutton")+".";
		if( __cancel.hasFocus() )
			return TextResources.getInstance().get("userinfo")+". "+TextResources.getInstance().get("cancelbutton")+".";
		return "";
	}

	public void init() {
		init("","");
	}

	/**
	 * Stops the Waiting indicator that finish started, presets the fields, focuses the username
	 * field and resets every flag, so the next focus repeats the introduction.
	 */
	public void init(String login, String passwd) {
		Waiting.stopLoading();
		__username.setText(login);
		__username.grabFocus();
		__username.requestFocus();
		__password.setText(passwd);
		__done=false;
		__cancelled=false;
		__firstFocus=true;
	}

	public boolean tabPressed() {
		return false;
	}
	public boolean escapePressed() {
		return false;
	}

	public boolean acceptWhereAmI() {
		return true;
	}

	public boolean acceptRepeat() {
		return true;
	}

	public boolean acceptCancel() {
		return true;
	}

	public void setPassword( String pass ) {
		__password.setText(pass);
		__password.setCaretPosition(0);
	}

	public void setUserName( String name ) {
		__username.setText(name);
	}

	public String getPassword() {
		// The password field returns a char array, which is turned into a String here.
		return new String(__password.getPassword());
	}

	public String getUserName() {
		return __username.getText();
	}

	public boolean getRemember() {
		// Always true.
		return true;
	}

	public void notDone() {
		__done=false;
	}

	public boolean done() {
		return __done;
	}

	public void setVisible( boolean show ) {
		super.setVisible( show );
		// Each time the pane is shown it starts a fresh attempt with focus on the username field.
		if( show ) {
			__username.grabFocus();
			this.__done=false;
			this.__cancelled=false;
		}
	}

	public boolean wasCancelled() {
		return __cancelled;
	}

	/**
	 * The fields are blanked and __cancelled is set before finish, so the observer receives
	 * done=false with the cleared fields.
	 */
	private void cancel() {
		setUserName(null);
		setPassword(null);
		__firstFocus=false;
		__cancelled=true;
		finish();
	}

	/**
	 * Callable from outside, in which case the observer receives the fields as they are together
	 * with the current cancel flag.
	 */
	public void finish() {
		__done=true;
		Waiting.startLoading();
		if( __observer!=null ) {
			__observer.loginProvided(!__cancelled,getUserName(),getPassword());
		}
	}
}
