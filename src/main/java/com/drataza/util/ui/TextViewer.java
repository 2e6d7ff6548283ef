package com.drataza.util.ui;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.text.LetterSplitter;
import com.drataza.util.text.SentenceSplitter;
import com.drataza.util.text.WordSplitter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Viewer for reading and controlling text passages.
 *
 * @see DratazaComponent
 * @see TextViewerObserver
 */
public class TextViewer extends JScrollPane implements DratazaComponent {

  private static final long serialVersionUID = -69130313210924664L;

  /** The text area object */
  protected JTextArea __text;

  /** The text to say */
  private String __textToSay;

  /** The scrollbar. */
  private JScrollBar __verticale;

  /** Is it the first focus on the text */
  private boolean __firstFocus;

  /** The assumed font height of the text, in pixels */
  private int __fontHeight = 30;

  /** The TextViewerObserver observing me */
  private TextViewerObserver __observer;

  /** A debug object. */
  private Debug __debug = Debug.getInstance("TextViewer");

  /** The Sentence splitter */
  private SentenceSplitter __sentences;

  /** The word splitter */
  private WordSplitter __words;

  /** The letter splitter */
  private LetterSplitter __letters;

  /** Are we freezed? */
  private boolean __freeze;

  /** An object to speak the sentences. */
  private SentenceSpeakerThread __thread;

  /** A mutex to synchronize the speaking and the pauses. */
  private String __speachMutex = new String("");

  /** The mode for speaking the text */
  private int __mode;

  /** Has the mode changed */
  private boolean __modeChanged;

  /** Are we done reading... */
  private boolean __doneReading;

  /** The TTSIFC to use to say the text */
  private DratazaTTSIFC __tts;

  /** Are we in braille mode. */
  private boolean __brailleControl;

  /**
   * The mode for not saying anything.
   * @see TextViewer#changeMode
   */
  public static final int NO_MODE = -1;

  /**
   * The mode for saying text sentence by sentence.
   * @see TextViewer#changeMode
   */
  public static final int SENTENCE_MODE = 0;

  /**
   * The mode for saying text word by word.
   * @see TextViewer#changeMode
   */
  public static final int WORD_MODE = 1;

  /**
   * The mode for saying text letter by letter.
   * @see TextViewer#changeMode
   */
  public static final int LETTER_MODE = 2;

  /**
   * The mode for saying text sentence by sentence and continue to the next
   * sentence automatically at the end of each sentence.
   * @see TextViewer#changeMode
   */
  public static final int SENTENCE_CONTINUE_MODE = SENTENCE_MODE;

  private static int __threadNumber = 0;


  /**
   * Contructor for the Text Viewer.
   *
   * @param name the name of this panel
   *        (which is put in the panel's border title)
   * @param text the text
   * @param startSentenceindex the index to start with.
   *        Usually it will be 1. the current sentence index.
   * @param observer the TextViewerObserver observing this
   *        TextViewer
   * @param tts the TTS object used to say the text.
   */
  public TextViewer (String name,
                     String text,
                     int startSentenceindex,
                     TextViewerObserver observer,
                     DratazaTTSIFC tts) {
    super(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    setBorder(null);
    setName(name);

    __tts = tts;

    __freeze = false;

    __observer = observer;

    __brailleControl = false;

    __text = new JTextArea();
    __text.setLineWrap(true);
    __text.setWrapStyleWord(true);
    __text.setEditable(false);
    __text.setBorder(new EmptyBorder(0, 10, 0, 10));

    init();

    __verticale = getVerticalScrollBar();
    __verticale.setFocusable(false);

    JScrollBar horizontal = getHorizontalScrollBar();
    horizontal.setFocusable(false);

    __firstFocus = true;

    // The default mouse handlers are removed so clicks and drags cannot move the caret or
    // selection away from the passage being read.
    MouseListener[] mouseListeners = __text.getMouseListeners();
    for (int i = mouseListeners.length - 1; i >= 0; i--) {
      __text.removeMouseListener(mouseListeners[i]);
    }
    MouseMotionListener[] motionListeners = __text.getMouseMotionListeners();
    for (int i = motionListeners.length - 1; i >= 0; i--) {
      __text.removeMouseMotionListener(motionListeners[i]);
    }

    setText(text, startSentenceindex);

    setViewportView(__text);
    this.getViewport().setBackground(__text.getBackground());

    // allow navigation arround the text
    __text.addKeyListener(new KeyAdapter() {
      public void keyPressed (KeyEvent ke) {
        switch (ke.getKeyCode()) {
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_PAGE_DOWN:
          if (__brailleControl) {
            return;
          }

          // Arrow and page keys are consumed on press so the JTextArea does not move its caret or
          // scroll. The real action happens on key release.
          ke.consume();
          break;

        case KeyEvent.VK_SPACE:
        case KeyEvent.VK_ENTER:
          if (__brailleControl) {
            return;
          }

          ke.consume();
          if ((! isVisible()) ||
              __freeze ||
              (__mode != TextViewer.SENTENCE_MODE) ||
              ke.isMetaDown()) {
            break;
          }

          pauseOrResume();

          break;
        }
      }

      public void keyTyped (KeyEvent ke) {
        switch (ke.getKeyCode()) {
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_PAGE_DOWN:
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_SPACE:
        case KeyEvent.VK_ENTER:
          if (__brailleControl) {
            return;
          }

          ke.consume();
          break;
        }
      }

      public void keyReleased (KeyEvent ke) {
        switch (ke.getKeyCode()) {
        // F5 toggles braille control in every state. All other keys step aside while braille
        // control is on.
        case KeyEvent.VK_F5: // braille control
          setBrailleControl(! __brailleControl);

          break;
        case KeyEvent.VK_UP:
          if (__brailleControl) {
            return;
          }

          ke.consume();

          if (! isVisible() || __freeze || __tts == null) {
            return;
          }

          if (ke.isControlDown() || ke.isMetaDown()) {
            sayPrevParagraph();
          } else {
            sayPrevSentence();
          }

          break;
        case KeyEvent.VK_DOWN:
          if (__brailleControl) {
            return;
          }

          ke.consume();

          if (! isVisible()) {
            return;
          }

          if (__freeze || __tts == null) {
            return;
          }

          if (ke.isControlDown() || ke.isMetaDown()) {
            sayNextParagraph();
          } else {
            sayNextSentence();
          }

          break;
        case KeyEvent.VK_PAGE_UP:
          if (__brailleControl) {
            return;
          }

          ke.consume();
          if (! isVisible()) {
            return;
          }

          if (__freeze || __tts == null) {
            return;
          }

          // Only Ctrl/Meta+PageUp does anything: it restarts from the first sentence. A plain
          // PageUp is swallowed.
          if (ke.isControlDown() || ke.isMetaDown()) {
            // start all over again
            synchronized (__speachMutex) {
              __sentences.startAgain();
              sayNextSentence();
            }
          }

          break;
        case KeyEvent.VK_PAGE_DOWN:
          if (__brailleControl) {
            return;
          }

          ke.consume();
          if (! isVisible()) {
            return;
          }

          if (__freeze || __tts == null) {
            return;
          }

          if (ke.isControlDown() || ke.isMetaDown()) {
            // go to the end
            if (! __doneReading) {
              synchronized (__speachMutex) {
                __sentences.goEnd();
                sayNextSentence();
              }
            }
          }

          break;
        case KeyEvent.VK_RIGHT: // letter +, or word + with Ctrl/Meta
          if (__brailleControl) {
            return;
          }

          ke.consume();
          if (! isVisible()) {
            return;
          }
          if (__freeze || __tts == null) {
            return;
          }

          if (ke.isControlDown() || ke.isMetaDown()) {
            sayNextWord();
          } else {
            sayNextLetter();
          }

          break;
        case KeyEvent.VK_LEFT: // letter -, or word - with Ctrl/Meta
          if (__brailleControl) {
            return;
          }

          ke.consume();
          if (! isVisible()) {
            return;
          }

          if (__freeze || __tts == null) {
            return;
          }

          if (ke.isControlDown() || ke.isMetaDown()) {
            sayPrevWord();
          } else {
            sayPrevLetter();
          }

          break;
        default:
          break;
        }
      }
    });

    // listen to the focus
    __text.addFocusListener(new FocusAdapter() {
      public void focusGained (FocusEvent event) {
        if (__brailleControl) {
          return;
        }

        // Reading starts only on the first focus. Focus that comes back later does not restart the
        // text.
        if (__firstFocus) {
          __firstFocus = false;
          sayText();
        }
      }
    });
    addFocusListener(new FocusAdapter() {
      public void focusGained (FocusEvent event) {
        // Focus on the scroll pane is passed on to the text area, since that is where the key
        // listener is attached.
        __text.requestFocus();
      }
    });
  }

  /**
   * Switches braille control on or off.
   */
  public void setBrailleControl (boolean control) {
    __brailleControl = control;

    if (__brailleControl) {
      __text.setEditable(true);

      // The old thread is ended before the reference is dropped. Turning braille control off
      // rebuilds the state through setText.
      if (__thread != null) {
        __thread.destroyThread();
      }
      __thread = null;
      if (__tts != null) {
        __tts.cancelAll();
      }
      __text.select(0, 0);
    } else {
      __text.setEditable(false);

      init();
      // Leaving braille mode always restarts from the first sentence, because any position is lost
      // in init().
      setText(__textToSay, 1);

      sayText();
    }
  }


  /**
   * Pauses or resumes reading.
   */
  private void pauseOrResume () {
    if (__tts == null) {
      return;
    }
    synchronized (__speachMutex) {
      if (__tts.isResumed()) {
        __tts.pauseTTS();
      } else {
        __tts.resumeTTS();
      }
    }
  }


  /**
   * Return the current description.
   *
   * @return the current description
   */
  public String getDescription () {
    return null;
  }

  /**
   * Show the content of this TextViewer.
   *
   * @return true if we shouldn't proceed
   */
  public boolean acceptWhereAmI () {
    __observer.showContent();
    if (__doneReading) {
      return true;
    }

    return false;
  }

  /**
   * Repeat request.
   *
   * @return true if we don't need to repeat the title
   */
  public boolean acceptRepeat () {
    return false;
  }

  /**
   * Pause or resume the reading.
   *
   * @return true if we don't need to cancel the current operation.
   */
  public boolean acceptCancel () {
    pauseOrResume();

    return false;
  }

  /**
   * Set the visibility state of this TextViewer.
   *
   * @param show set to true to show this TextViewer
   */
  public void setVisible (boolean show) {
    super.setVisible(show);
  }

  /**
   * Add a KeyListener to the TextViewer.
   */
  public void addKeyListener (KeyListener listener) {
    __text.addKeyListener(listener);
  }

  //////// things relative to reading all the text
  /**
   * Method to initialize the text viewer.
   */
  public void init () {
    __words = null;
    __letters = null;
    __sentences = null;
    __modeChanged = true;
    __mode = SENTENCE_MODE;
  }

  /**
   * Freeze the TextViewer.
   *
   * @param freeze true if we freeze
   */
  public void freeze (boolean freeze) {
    __freeze = freeze;
  }

  /**
   * Get the mode for saying the text.
   *
   * @return the mode for saying the text
   */
  public int getMode () {
    return __mode;
  }

  /**
   * Change the mode for saying the text.
   */
  public void changeMode (int mode) {
    if (__mode != mode) {
      // Word and letter modes call resumeTTS after speaking. Coming from them, the engine is
      // resumed so a paused state does not carry into the new mode.
      if (__mode != SENTENCE_MODE) {
        __tts.resumeTTS();
      }

      __modeChanged = true;
      __mode = mode;
    }
  }

  /**
   * Change mode with no message on the TTS engine.
   * @param mode the mode to change to
   */
  public void silentlyChangeMode (int mode) {
    if (__mode != mode) {
      if (__mode != SENTENCE_MODE) {
        __tts.resumeTTS();
      }

      // Unlike changeMode, __modeChanged is cleared. The next doWord/doLetter therefore moves on
      // from the existing splitters and does not resync to the observer's word start.
      __modeChanged = false;
      __mode = mode;
    }
  }

  /**
   * Set the text
   * @param text the text
   * @param startSentenceindex the index to start with.
   *        Usually it will be 1. (the current sentence)
   */
  public void setText (String text, int startSentenceindex) {
    // Any earlier speaker thread is ended first, so only one thread reacts to TTS ended callbacks
    // at a time.
    if (__thread != null) {
      __thread.stopTalking();
      __thread.destroyThread();

      if (__tts != null) {
        __tts.cancelAll();
      }
    }

    __freeze = false;

    // The splitters are tied to the old text and must be rebuilt. moveToSentence creates a new
    // sentence splitter from the new text.
    __words = null;
    __letters = null;
    __sentences = null;

    __textToSay = text;
    __text.setText(__textToSay);
    __text.select(0, 0);

    moveToSentence(startSentenceindex);

    if (__tts != null) {
      __thread = new SentenceSpeakerThread();
      __thread.start();
      try {
        // Waits until run() has reached its first wait. A sayText() signal sent before that point
        // would find no waiter and be lost. This polls every 50 ms and blocks the caller, possibly
        // the event thread.
        while (! __thread.started()) {
          Thread.sleep(50);
        }
      } catch (Exception e) {
        if (__debug.low) {
          ExceptionDebug.printStackTrace(Thread.currentThread().getName(), e);
        }
      }
    }
    if (__debug.medium) {
      if (__tts != null) {
        __debug.println(__thread.getName() + " is now running and ready...");
      } else {
        __debug.println("TTS didn't start thread beacause no TTS available...");
      }
    }
  }

  /**
   * Get the text for this TextViewer.
   *
   * @return the text
   */
  public String getText () {
    return __textToSay;
  }

  //////// methods for responding to the keyboard

  public boolean tabPressed () {
    return false;
  }

  public boolean escapePressed () {
    cancel();

    return true;
  }

  public void cancel () {
    __doneReading = true;
    synchronized (__speachMutex) {
      if (__thread != null) {
        // stop the thread
        __thread.stopTalking();
        __thread.destroyThread();
        __thread = null;
      }
      if (__tts != null) {
        __tts.cancelAll();
        // Cancel, resume, then cancel again. Speech queued while paused is flushed, and the engine
        // is not left paused for the next text.
        __tts.resumeTTS();
        __tts.cancelAll();
      }
    }

    if (__observer != null) {
      __observer.quitReading();
    }
  }

  public void silentCancel () {
    synchronized (__speachMutex) {
      if (__thread != null) {
        // stop the thread
        __thread.stopTalking();
        __thread.destroyThread();
        __thread = null;
      }
      __tts.cancelAll();
    }
  }

  /**
   * Destroys this TextViewer.
   */
  public void destroy () {
    if (__thread != null) {
      __thread.destroyThread();
    }
  }

  /**
   * Move to a given sentence number.
   *
   * @param sentenceRank the index to start with.
   *        Usually it will be 1. the current sentence and greater than 0.
   */
  public void moveToSentence (int sentenceRank) {
    // move the splitter the corresponding number
    // of times
    if (__sentences == null) {
      __sentences = new SentenceSplitter(__textToSay);
    }

    // Ranks are 1-based here. startSentenceindex 1 performs no next() call, and 3 advances until
    // the rank reaches 2. The sentence actually spoken is the one that follows.
    while (__sentences.getSentenceRank() < sentenceRank - 1) {
      __sentences.next();
    }

    // set the current sentence
    __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                  __sentences.getCurrentStart());
  }

  public synchronized void sayText () {
    sayText(false);
  }

  public synchronized void sayText (boolean backward) {
    if (__tts == null) {
      return;
    }

    if (__mode == SENTENCE_MODE) {
      // signal the sentence thread
      __thread.startTalking();
      // Always forward: the backward argument is ignored in sentence mode.
      __thread.setDirection(false);
      __thread.next();
    } else {
      // speak it all!
      speakTheText(backward);
    }
  }

  public void initPreviousText () {
    if (__debug.medium) {
      __debug.println("In gotoEnd... going backward...");
    }
    if (__sentences == null) {
      __sentences = new SentenceSplitter(__textToSay);
    }
    __sentences.goEnd();
    if (__mode != SENTENCE_MODE) {
      // we need the current sentence though....
      __sentences.next();
      // set the current sentence
      __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                    __sentences.getCurrentStart());
    }

    __words = __sentences.getWordSplitter();
    __words.goEnd();
    __words.previous();

    __letters = __sentences.getLetterSplitter();
    __letters.goEnd();
    __letters.previous();
    // NOTE: if we are in SENTENCE_MODE, the current word and letters will
    // be ignored...
  }

  private void sayNextWord () {
    synchronized (__speachMutex) {
      // if we're not in word mode...
      if (__mode != WORD_MODE) {
        // Switching mode stops the sentence thread from reacting to signals. The word splitter is
        // rebuilt from the current sentence in doWord.
        changeMode(WORD_MODE);
        __thread.stopTalking();
        __words = null;
        __letters = null;
      }

      __tts.resumeTTS();
    }
    // Outside the mutex: cuts off the unit currently being spoken so the new word starts at once.
    __tts.cancel();

    speakTheText(false);
  }

  private void sayPrevWord () {
    synchronized (__speachMutex) {
      // if we're not in word mode...
      if (__mode != WORD_MODE) {
        changeMode(WORD_MODE);
        __thread.stopTalking();
        __words = null;
        __letters = null;
      }

      // TODO: remember if we were pause or not...
      //
      __tts.resumeTTS();
    }
    __tts.cancel();

    speakTheText(true);
  }

  private void sayNextLetter () {
    synchronized (__speachMutex) {
      // if we're not in letter mode...
      if (__mode != LETTER_MODE) {
        changeMode(LETTER_MODE);
        __thread.stopTalking();
        __letters = null;
        __words = null;
      }

      // TODO: remember if we were pause or not...
      //
      __tts.resumeTTS();
    }
    __tts.cancel();

    speakTheText(false);
  }

  private void sayPrevLetter () {
    synchronized (__speachMutex) {
      // if we're not in letter mode...
      if (__mode != LETTER_MODE) {
        changeMode(LETTER_MODE); // turn around!
        __thread.stopTalking();
        __letters = null;
        __words = null;
      }

      // TODO: remember if we were pause or not...
      //
      __tts.resumeTTS();
    }
    __tts.cancel();

    speakTheText(true);
  }


  private void sayNextSentence () {
    synchronized (__speachMutex) {
      __tts.resumeTTS();

      // if we're not in sentence mode...
      if (__mode != SENTENCE_MODE) {
        changeMode(SENTENCE_MODE);
        __words = null;
        __letters = null;
        __thread.startTalking();
        __thread.setDirection(false);
        // Back in sentence mode, the current sentence is spoken again, not the next one. A true
        // argument also steps back once more inside current().
        __thread.current(false);
      } else {
        __thread.setDirection(false);
      }
    }
    // The thread is signalled directly only after the end was reached. Otherwise the cancel in
    // setDirection ends the current utterance, and its ended callback does the signalling.
    if (__doneReading) {
      __thread.next();
    }
  }

  private void sayPrevSentence () {
    synchronized (__speachMutex) {
      __tts.resumeTTS();
      // if we're not in sentence mode...
      if (__mode != SENTENCE_MODE) {
        changeMode(SENTENCE_MODE);
        __words = null;
        __letters = null;
        __thread.startTalking();
        __thread.setDirection(false);
        __thread.current(true);
      } else {
        __thread.setDirection(true);
      }
    }
    if (__doneReading) {
      __thread.next();
    }
  }

  /**
   * Say the next paragraph.
   */
  private void sayNextParagraph () {
    synchronized (__speachMutex) {
      __tts.resumeTTS();

      // get the cursor position of the next paragraph
      int nextPos = __observer.nextParagraphPosition();

      // are we at the end...
      if (nextPos == -1) {
        __thread.destroyThread();
        doneReading(false);
        return;
      }

      // go back to the start and look for the next sentence
      __sentences.goStart();
      __sentences.nextIsPrevious(false);
      // Moves to the first sentence starting at or after nextPos, then steps back once. The
      // thread's next() then lands on that sentence.
      while (__sentences.getCurrentStart() < nextPos) {
        if (! __sentences.next()) {
          break;
        }
      }
      __sentences.previous();

      // set the current sentence
      __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                    __sentences.getCurrentStart());

      // if we're not in sentence mode...
      if (__mode != SENTENCE_MODE) {
        changeMode(SENTENCE_MODE);
        __words = null;
        __letters = null;
        __thread.startTalking();
        __thread.setDirection(false);
        // signal the sentence thread
        __thread.next();
      } else {
        __thread.setDirection(false);
      }
    }
  }

  /**
   * Say the previous paragraph.
   */
  private void sayPrevParagraph () {
    synchronized (__speachMutex) {
      __tts.resumeTTS();

      // get the cursor position of the previous paragraph
      int prevPos = __observer.prevParagraphPosition();

      // are we at the start...
      if (prevPos == -1) {
        __thread.destroyThread();
        doneReading(true);
        return;
      }

      // look for the start of the paragraph if it's not
      // the start of the text
      __sentences.nextIsPrevious(false);
      __sentences.goStart();
      // Position 0 means the start of the text. The splitter is left at goStart, and the next() in
      // speakTheText reads the first sentence.
      if (prevPos > 0) {
        while (__sentences.next()) {
          if (__sentences.getCurrentStart() >= prevPos) {
            break;
          }
        }
        __sentences.previous();

        // set the current sentence and start pranraph
        __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                      __sentences.getCurrentStart());
      }

      // if we're not in sentence mode...
      if (__mode != SENTENCE_MODE) {
        changeMode(SENTENCE_MODE);
        __words = null;
        __letters = null;
        __thread.startTalking();
        __thread.setDirection(false);
        // signal the sentence thread
        __thread.next();
      } else {
        __thread.setDirection(false);
      }
    }
  }

  /**
   * Speak the appropriate part of the text.
   * @param backward if we're moving backward or forward
   */
  private void speakTheText (boolean backward) {
    if (__tts == null) {
      return;
    }

    __doneReading = false;

    synchronized (__speachMutex) {
      switch (__mode) {
      case SENTENCE_MODE:
        doSentence(backward);
        break;
      case WORD_MODE:
        doWord(backward);
        break;
      case LETTER_MODE:
        doLetter(backward);
        break;
      }
    }
  }

  /**
   * Speak the next or previous sentence.
   * @param backward if we're moving backward or forward
   */
  private void doSentence (boolean backward) {
    // if we changed mode...
    if (__modeChanged) {
      __modeChanged = false;
    }

    // normally we would just call next the sentence splitter
    boolean moreSentences;

    if (__sentences == null) {
      __sentences = new SentenceSplitter(__textToSay);
      if (backward) {
        // set the sentences splitter
        __sentences.nextIsPrevious(backward);
        __sentences.goEnd();
        moreSentences = true;
      } else {
        __sentences.nextIsPrevious(backward);
        // If the text has no sentences, next() returns false, and reading ends right away with
        // doneReading.
        moreSentences = __sentences.next();
      }
    } else {
      __sentences.nextIsPrevious(backward);
      moreSentences = __sentences.next();
    }

    if (! moreSentences) {
      doneReading(backward);
      return;
    }

    speakSentence(backward);
  }

  private void doneReading (boolean backward) {
    __doneReading = true;
    __observer.doneReading(backward);
  }

  private void doWord (boolean backward) {
    // if we changed mode...
    if (__modeChanged) {
      __modeChanged = false;
      // if we have no sentence spliter
      if (__sentences == null) {
        __sentences = new SentenceSplitter(__textToSay);
        // get the first sentence
        __sentences.next();
        // set the sentence
        __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                      __sentences.getCurrentStart());
        // set the word splitter for the given sentence
        __words = __sentences.getWordSplitter();
        // get the first word
        __words.next();
      } else {
        // get the current sentence (we expect it doesn't change)
        // set the word splitter for the given sentence
        __words = __sentences.getWordSplitter();
        // otherwise... the current word is not the current
        __words.nextIsPrevious(false);
        __words.goStart();
        boolean hasMore = false;
        // while that word is behind the current word end
        while ((hasMore = __words.next()) &&
               (__words.getCurrentStart() <
                __observer.getCurrentWordStart()) &&
               (__words.getCurrentEnd() <= __observer.getCurrentWordStart())) {}
        __words.nextIsPrevious(backward);
        if (! hasMore) {
          // nothing on this sentence
          doneReading(backward);
          return;
        }
      }
    } else {
      // if we have no splitter...
      if (__words == null) {
        // A null __words in this state means no word has been set up yet, so nothing is spoken.
        return;
      }

      // otherwise... the current word is really the current word
      __words.nextIsPrevious(backward);
      boolean hasMore = __words.next();
      if (! hasMore) {
        // if we don't have any more word in this sentence...
        __sentences.nextIsPrevious(backward);
        boolean hasMoreSentence = __sentences.next();
        if (! hasMoreSentence) {
          doneReading(backward);

          return;
        } else {
          // set the sentence
          __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                        __sentences.getCurrentStart());
          // set the word splitter for the given sentence
          __words = __sentences.getWordSplitter();
          __words.nextIsPrevious(backward);
          if (backward) {
            // Backward into the previous sentence starts at its last word. Forward starts at its
            // first word.
            __words.goEnd();
          } else {
            __words.next();
          }
        }
      }
    }

    speakWord();
  }

  private void doLetter (boolean backward) {
    // if we changed mode...
    if (__modeChanged) {
      __modeChanged = false;
      // if we have no sentence spliter
      if (__sentences == null) {
        __sentences = new SentenceSplitter(__textToSay);
        // get the first sentence
        __sentences.next();
        // set the sentence
        __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                      __sentences.getCurrentStart());
        // set the letter splitter for the given sentence
        __letters = __sentences.getLetterSplitter();
        // get the first letter
        __letters.next();
      } else {
        // get the current sentence (we expect it doesn't change)
        // set the letter splitter for the given sentence
        __letters = __sentences.getLetterSplitter();
        // otherwise... the current letter is not the current character
        __letters.nextIsPrevious(false);
        __letters.goStart();
        // while that letter is behind the current word start
        while (__letters.next() &&
               (__letters.getCurrentStart() <
                __observer.getCurrentWordStart())) {}
        __letters.nextIsPrevious(backward);
      }
    } else {
      // otherwise... the current letter is really the current character
      __letters.nextIsPrevious(backward);
      boolean hasMore = __letters.next();
      if (! hasMore) {
        // if we don't have any more letters, go to the next or previous sentence
        __sentences.nextIsPrevious(backward);
        boolean hasMoreSentence = __sentences.next();
        if (! hasMoreSentence) {
          // there are no more sentence, we must be at the begining or the end
          // of the text
          doneReading(backward);

          return;
        } else {
          // set the sentence
          __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                        __sentences.getCurrentStart());
          // set the letter splitter for the given sentence
          __letters = __sentences.getLetterSplitter();
          __letters.nextIsPrevious(backward);
          // going backward starts from the end of the sentence
          if (backward) {
            __letters.goEnd();
          } else {
            __letters.next();
          }
        }
      }
    }

    speakLetter();
  }

  /**
   * Thread to read the sentences.
   */
  class SentenceSpeakerThread extends Thread {

    /** Are we reading backward */
    private boolean __backward;

    /**
     * Are we still talking like listening to what we say?
     * @see #destroyThread
     */
    private boolean __stopTalking;

    /** We're done reading */
    private boolean __end;

    /** The thread has started */
    private boolean __started;

    /** A sentence was signalled by next() and not yet taken by the loop (guarded by this thread's monitor) */
    private boolean __signalled;

    public SentenceSpeakerThread () {
      // initialize the thread
      setName("Sentence Speaker Thread " + __threadNumber++);
      __started = false;
    }

    public boolean started () {
      return __started;
    }

    /**
     * Stop talking about sentences, set the right
     * variable so we'll wait for the next signal.
     */
    public void stopTalking () {
      // stop talking
      __stopTalking = true;
    }

    /**
     * Start talking about sentences again, so the
     * next signal will be handled.
     */
    public void startTalking () {
      // start talking
      __stopTalking = false;
    }

    /**
     * Set the direction of reading.
     * @param backward true if we're going backward
     */
    public void setDirection (boolean backward) {
      // Takes the speech mutex, so this can block while another caller holds it around the TTS
      // calls.
      synchronized (__speachMutex) {
        __backward = backward;
        // need to stop the tts to go the other way...
        __tts.cancel();
      }
    }

    /** Signal of a sentence has to be spoken */
    public synchronized void next () {
      if (! __stopTalking) {
        if (__debug.medium) {
          __debug.println("In next... Notifying for next sentence...");
        }
        // signal a new sentence must be said; kept until the loop takes it
        __signalled = true;
        notifyAll();

        if (__debug.medium) {
          __debug.println("In next... Notified...");
        }
      } else {
        if (__debug.medium) {
          __debug.println("In next, but we stoped talking...");
        }
      }
    }

    /** Signal that the current sentence has to be spoken */
    public synchronized void current (boolean backward) {
      // if there are no sentences...
      if (__sentences == null) {
        return;
      }

      // Steps the splitter back one place so that the next() done by speakTheText lands on the
      // same sentence again. The net effect is that the current sentence is repeated.
      __sentences.previous();

      next();
    }

    /**
     * Destroy the thread.
     * Make sure of its end, and no more sentences will be read
     * @see #stopTalking
     */
    public void destroyThread () {
      // stop talking will be needed...
      stopTalking();
      // destroy this thread
      __end = true;
      if (__tts != null) {
        // if we're waiting
        __tts.cancel();
      }
      // Wakes the thread from an untimed wait(), so __end is seen even if nothing ever calls
      // next().
      interrupt();
    }

    /**
     * The loop holds this thread's monitor only around its waits, so it never holds it while it
     * takes the speech mutex. A signal that comes while a sentence is being spoken is kept for the
     * next wait.
     */
    public void run () {
      while (true) {
        // if we are not suppose to read
        if (__stopTalking) {
          // Set in every branch before any wait, so setText's polling loop ends even when the
          // thread begins in the stopped state or is already ended.
          __started = true;
          if (__end) {
            break;
          }

          try {
            // since we're not going to be signaled
            // thanks to stopTalking == true, then
            // avoid waiting too long (maybe a better
            // solution can be used here!?)
            synchronized (this) { wait(50); }
          } catch (InterruptedException e) {
            if (__debug.low) {
              ExceptionDebug.printStackTrace(getName(), e);
            }
          }
        } else {
          // if the thread has to be destroyed...
          if (__end) {
            __started = true;
            return;
          }
          try {
            // signal we're ready and wait for a sentence to say
            __started = true;
            // This wait has no timeout. It returns only once next()/current() has signalled, even
            // before the wait began, or on the interrupt from destroyThread().
            synchronized (this) {
              while (! __signalled) wait();
              __signalled = false;
            }
          } catch (InterruptedException e) {
            if (__debug.low) {
              ExceptionDebug.printStackTrace(getName(), e);
            }
          }
          // was it supposed to be an exit?
          if (__end) {
            break;
          } else if (! __stopTalking) {
            // otherwise read a sentence...
            synchronized (__speachMutex) {
              // The thread's own monitor is not held here: code that takes __speachMutex and then
              // calls a synchronized method of this thread, for example sayNextSentence calling
              // current(), takes the locks in that order.
              speakTheText(__backward);
            }
          }
          // Each backward request covers one step only. After any wake-up the direction falls back
          // to forward, unless setDirection(true) is called again before the next signal.
          __backward = false;
        }
      }
    }
  }


  private void speakSentence (boolean backward) {
    String sentenceText = __sentences.getCurrentString().trim();
    // select the area we're going to speak
    doSelect(__sentences.getCurrentStart(), __sentences.getCurrentEnd());

    __observer.setCurrentSentence(__sentences.getSentenceRank(),
                                  __sentences.getCurrentStart());

    __tts.resumeTTS();

    __tts.say(sentenceText,
              new TTSCallbacksListenerIFC() {
      // This chains sentence mode. When the TTS finishes a sentence it signals the thread, the
      // thread speaks the next sentence, and that callback signals again. Reading continues until
      // doSentence finds no more sentences.
      public void ended () {
        if (__thread != null) {
          __thread.next();
        }
      }
      public void wordStart (String wholeText, int start, int end) {
        // set the current start of the word
        __observer.setCurrentWordStart(start);
      }
      public void sentenceStart (String wholeText, int start, int end) {
      }

    }
              );
  }

  private void speakWord () {
    String wordText = __words.getCurrentString().trim();
    // select the area we're going to speak
    doSelect(__sentences.getCurrentStart() + __words.getCurrentStart(),
             __sentences.getCurrentStart() + __words.getCurrentEnd());

    // The value stored is the sentence-relative offset, not the absolute one.
    __observer.setCurrentWordStart(__words.getCurrentStart());

    __tts.say(wordText,
              new TTSCallbacksListenerIFC() {
      public void ended () {
      }
      public void wordStart (String wholeText, int start, int end) {
      }
      public void sentenceStart (String wholeText, int start, int end) {
      }

    }
              );
  }

  private void speakLetter () {
    String letterText = __letters.getCurrentString();
    // select the area we're going to speak
    doSelect(__sentences.getCurrentStart() + __letters.getCurrentStart(),
             __sentences.getCurrentStart() + __letters.getCurrentEnd());

    __observer.setCurrentWordStart(__letters.getCurrentStart());

    __tts.say(letterText,
              new TTSCallbacksListenerIFC() {
      public void ended () {
      }
      public void wordStart (String wholeText, int start, int end) {
      }
      public void sentenceStart (String wholeText, int start, int end) {
      }
    }
              );
  }


  /**
   * Go to the previous page
   */
  public void goBack () {
    // if we're on the first page don't do anything...
  }

  /**
   * Go to the next page
   */
  public void goForward () {
    // if we're on the last page don't do anything...
  }


  public void doSelect (int start, int end) {
    int oldStart = __text.getSelectionStart();
    int oldEnd = __text.getSelectionEnd();

    // if we are not doing something...
    if ((oldStart == start) && (oldEnd == end)) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run () {
          __text.repaint();
        }
      }
                                 );

      return;
    }

    // but first, scroll up the text to show the selection...
    try {
      // first try to scroll in the right direction

      // if we are going backward...
      if (start < oldStart) {
        // where is the start position
        int startLocation =
          (int)__text.modelToView2D(start).getY();
        // where's the view right now
        Point textLocation = __text.getLocation();
        // if the start is above
        if (startLocation + textLocation.y < 0) {
          // then set up to start at that location
          textLocation.y = (int) - __text.modelToView2D(start).getY();
          __verticale.setValue(__verticale.getMinimum() - textLocation.y);
          __text.setLocation(textLocation);
        }
      }
      // the last position is not seen...
      else if ((__verticale.getValue() + __verticale.getVisibleAmount()) <
               __verticale.getMaximum()) {
        // get the locations
        Point textLocation = __text.getLocation();
        Rectangle viewportSize = getViewportBorderBounds();
        // get a view... sometime the position doesn't have a view
        // in which case we will try again in a little bit
        Rectangle2D endPos = __text.modelToView2D(end);
        // modelToView2D can return null before layout is done. One retry after 500 ms is made, and
        // it runs on the calling thread.
        if (endPos == null) {
          try {
            Thread.sleep(500);
            endPos = __text.modelToView2D(end);
          } catch (Exception e) {}
        }
        // if it's still null, being conservative...
        int endLocation;
        if (endPos != null) {
          endLocation = (int)(endPos.getY());
        } else {
          endLocation = 0;
        }
        // if the next selection is not visible
        if (endLocation + textLocation.y >=
            (viewportSize.height - __fontHeight)) {
          // scroll so the next selection starts at the top
          textLocation.y =
            (int)
            (textLocation.y -
             (__text.modelToView2D(start).getY() +
              textLocation.y));
          __verticale.setValue(__verticale.getMinimum() - textLocation.y);
          __text.setLocation(textLocation);
        }
      }
    } catch (Exception e1) {
      if (__debug.low) {
        ExceptionDebug.printStackTrace(e1);
      }
    }

    __text.select(start, end);

    // The repaint is queued on the event thread, since this method is often called from the
    // speaker thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run () {
        __text.repaint();
      }
    }
                               );
  }


  /**
   * Set the focus on this text component.
   */
  public void grabFocus () {
    super.grabFocus();

    __text.grabFocus();
  }

};
