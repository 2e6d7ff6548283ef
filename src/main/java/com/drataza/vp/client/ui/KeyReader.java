/*
 * Speaks each key the user enters through a text-to-speech engine. keyPressed filters out
 * auto-repeat using __pressed and __keyCode, and sends keys that carry no character to keyTyped.
 * keyTyped, also called by AWT for character keys, picks a spoken text from TextResources: first
 * by the character, otherwise by the key code that keyPressed stored. keyPressed must therefore
 * run before keyTyped for the key-code lookup to name the right key. When a password mask is
 * given, printable input is spoken as the mask, while control keys are still named.
 */
package com.drataza.vp.client.ui;

import com.drataza.tts.DratazaTTS;
import com.drataza.util.TextResources;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class KeyReader extends KeyAdapter {
	
	/**
	 * Text chosen by the last keyTyped call; it is reset to null at the start of each call, and
	 * null means nothing is spoken.
	 */
	private String __description=null;
	/**
	 * Code of the last key pressed, or -1 before any press and after Delete or Backspace; keyTyped
	 * reads it to name keys without a printable character.
	 */
	private int __keyCode=-1;
	/**
	 * True between a press and its release; together with __keyCode it suppresses the repeated
	 * press events of a held key.
	 */
	private boolean __pressed=false;
	private DratazaTTS __tts;
	private TextResources __resource;
	/**
	 * When non-null, printable characters are spoken as this text instead of themselves.
	 */
	private String __passwd;
	
	
	/**
	 * No mask, so every key is spoken as itself; a null tts makes the reader silent because of the
	 * check before speaking.
	 */
	public KeyReader(final DratazaTTS tts) {
		this(tts,null);
	}
	
	public KeyReader(final DratazaTTS tts, final String passwdChar) {
		__tts=tts;
		__resource=TextResources.getInstance();
		__passwd=passwdChar;
	}
	
	public void keyPressed(KeyEvent ke) {
		// Delete and Backspace lose their character so they are named by key code through the
		// keyTyped call below; setting __keyCode to -1 makes the repeat check fail, so each
		// repeated deletion of a held key is announced.
		if( ke.getKeyCode()==KeyEvent.VK_DELETE || ke.getKeyCode()==KeyEvent.VK_BACK_SPACE )
		{
			ke.setKeyChar(KeyEvent.CHAR_UNDEFINED);
			__keyCode=-1;
		}
		// Ctrl or Alt pressed with the other held is treated as AltGr so it is announced once under
		// that name; a character typed with AltGr keeps its own code.
		if( ke.isAltDown() && ke.isControlDown() && (ke.getKeyCode()==KeyEvent.VK_ALT || ke.getKeyCode()==KeyEvent.VK_CONTROL)) ke.setKeyCode(KeyEvent.VK_ALT_GRAPH);
		// A repeated press of a key that is still held is ignored; holding Shift sends many
		// VK_SHIFT presses but only the first is spoken.
		if(__pressed && __keyCode==ke.getKeyCode()) return ;
		__keyCode=ke.getKeyCode();
		// AWT sends no keyTyped for keys without a character, so they are announced here;
		// character keys are left to AWT's own keyTyped call, which avoids speaking them twice.
		if(ke.getKeyChar()==KeyEvent.CHAR_UNDEFINED)
			keyTyped(ke);
		__pressed=true;
	}
	
	public void keyReleased(KeyEvent ke) {
		__pressed=false;
	}
	
	public void keyTyped(KeyEvent ke) {
		// Marks a non-printing key; this only matters in password mode, where control keys are
		// named instead of masked.
		boolean control=false;
		__description=null;
		
		// Each punctuation or symbol character is its own resource key, so its spoken name comes
		// from TextResources.
		switch( ke.getKeyChar())
		{
		case '!':
			__description=__resource.get("!");
			break;
		case '\"':
			__description=__resource.get("\"");
			break;
		case '#':
			__description=__resource.get("#");
			break;
		case '$':
			__description=__resource.get("$");
			break;
		case '&':
			__description=__resource.get("&");
			break;
		case'\'':
			__description=__resource.get("'");
			break;
		case '(':
			__description=__resource.get("(");
			break;
		case ')':
			__description=__resource.get(")");
			break;
		case '*':
			__description=__resource.get("*");
			break;
		case '+':
			__description=__resource.get("+");
			break;
		case ',':
			__description=__resource.get(",");
			break;
		case '-':
			__description=__resource.get("-");
			break;
		case '.':
			__description=__resource.get(".");
			break;
		case '/':
			__description=__resource.get("/");
			break;
		case ':':
			__description=__resource.get(":");
			break;
		case ';':
			__description=__resource.get(";");
			break;
		case '<':
			__description=__resource.get("<");
			break;
		case '=':
			__description=__resource.get("=");
			break;
		case '>':
			__description=__resource.get(">");
			break;
		case '?':
			__description=__resource.get("?");
			break;
			
		case '@':
			__description=__resource.get("@");
			break;
		case'[':
			__description=__resource.get("[");
			break;
		case'\\':
			__description=__resource.get("\\");
			break;
		case']':
			__description=__resource.get("]");
			break;
		case '^':
			__description=__resource.get("^");
			break;
		case '_':
			__description=__resource.get("_");
			break;
		case '`':
			__description=__resource.get("`");
			break;
		case '{':
			__description=__resource.get("{");
			break;
		case '|':
			__description=__resource.get("|");
			break;
		case '}':
			__description=__resource.get("}");
			break;
		case '~':
			__description=__resource.get("~");
			break;
		case '£':
			__description=__resource.get("£");
			break;
		case '¤':
			__description=__resource.get("¤");
			break;
		case '§':
			__description=__resource.get("§");
			break;
		case '¨':
			__description=__resource.get("¨");
			break;
		case '°':
			__description=__resource.get("°");
			break;
		case '²':
			__description=__resource.get("²");
			break;
		case 'µ':
			__description=__resource.get("µ");
			break;
		case '¹':
			__description=__resource.get("¹");
			break;
		case 'ç':
			__description=__resource.get("ç");
			break;

		// Letters, digits, CHAR_UNDEFINED and any unlisted character are resolved through the key
		// code stored by keyPressed.
		default:
			control=true;
			switch( __keyCode)
			{
			case KeyEvent.VK_BACK_SPACE:
				__description=__resource.get("key_del");
				break;
			case KeyEvent.VK_TAB:
				__description=__resource.get("key_tab");
				break;
			case KeyEvent.VK_ENTER:
				__description=__resource.get("key_enter");
				break;
			case KeyEvent.VK_SHIFT:
				__description=__resource.get("key_shift");
				break;
			case KeyEvent.VK_CONTROL:
				__description=__resource.get("key_control");
				break;
			case KeyEvent.VK_ALT:
				__description=__resource.get("key_alt");
				break;
			case KeyEvent.VK_ALT_GRAPH:
				__description=__resource.get("key_alt_gr");
				break;
			case KeyEvent.VK_PAUSE:
				__description=__resource.get("key_pause");
				break;
			case KeyEvent.VK_CAPS_LOCK:
				// Caps Lock is announced by its resulting state, read from the toolkit, rather
				// than by its name.
				if (ke.getComponent().getToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK))
					__description=__resource.get("key_caps_locked");
				else
					__description=__resource.get("key_caps_unlocked");
				break;
			case KeyEvent.VK_ESCAPE:
				__description=__resource.get("escape");
				break;
			// Space counts as printable, so password mode masks it like a letter.
			case KeyEvent.VK_SPACE:
				control=false;
				__description=__resource.get("espace");
				break;
			case KeyEvent.VK_PAGE_UP:
				__description=__resource.get("key_page_up");
				break;
			case KeyEvent.VK_PAGE_DOWN:
				__description=__resource.get("key_page_down");
				break;
			case KeyEvent.VK_END:
				__description=__resource.get("key_end");
				break;
			case KeyEvent.VK_HOME:
				__description=__resource.get("key_home");
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_KP_LEFT:
				__description=__resource.get("key_arrow_left");
				break;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_KP_UP:
				__description=__resource.get("key_arrow_up");
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_KP_RIGHT:
				__description=__resource.get("key_arrow_right");
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_KP_DOWN:
				__description=__resource.get("key_arrow_down");
				break;
			case KeyEvent.VK_PRINTSCREEN:
				__description=__resource.get("printscreen");
				break;
			case KeyEvent.VK_INSERT:
				__description=__resource.get("key_insert");
				break;
			case KeyEvent.VK_DELETE:
				__description=__resource.get("key_suppr");
				break;
			// Function keys are spoken as fixed text, with no resource lookup.
			case KeyEvent.VK_F1:
				__description="f1";
				break;
			case KeyEvent.VK_F2:
				__description="f2";
				break;
			case KeyEvent.VK_F3:
				__description="f3";
				break;
			case KeyEvent.VK_F4:
				__description="f4";
				break;
			case KeyEvent.VK_F5:
				__description="f5";
				break;
			case KeyEvent.VK_F6:
				__description="f6";
				break;
			case KeyEvent.VK_F7:
				__description="f7";
				break;
			case KeyEvent.VK_F8:
				__description="f8";
				break;
			case KeyEvent.VK_F9:
				__description="f9";
				break;
			case KeyEvent.VK_F10:
				__description="f10";
				break;
			case KeyEvent.VK_F11:
				__description="f11";
				break;
			case KeyEvent.VK_F12:
				__description="f12";
				break;
			case KeyEvent.VK_NUM_LOCK:
				if (ke.getComponent().getToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK))
					__description=__resource.get("key_num_locked");
				else
					__description=__resource.get("key_num_unlocked");
				break;
			case KeyEvent.VK_SCROLL_LOCK:
				__description=__resource.get("key_scroll_lock");
				break;
			case KeyEvent.VK_PROPS:
				__description=__resource.get("key_props");
				break;
			case KeyEvent.VK_EURO_SIGN:
				// The euro sign counts as printable and is masked in password mode.
				control=false;
				__description=__resource.get("key_euro_sign");
				break;
			default:
				// Any other key is spoken as its raw character; typing 'a' (VK_A) gives "a".
				control=false;
				__description=""+ke.getKeyChar();
				break;
			}
			break;
		}
		
		
		// Speaks only when a text was found and an engine exists. With a mask set, typing 'x'
		// speaks the mask text, but Tab still speaks its own name.
		if( __description!=null && __tts!=null) {
			if( __passwd!=null ) {
				if(!control)
					__tts.sayAndForget(__passwd);
				else
					__tts.sayAndForget(__description);
			} else
				__tts.sayAndForget(__description);
		}
		
	}
}
