/*
 * Checks the client's speech layer through one shared default voice. initTTS runs once for the
 * class: it sets the default locale to French, loads a configuration if none is loaded yet, points
 * the engine at the voices folder and starts "acapela" with voice "claire" at speed 10 and volume
 * 8. The tests that use TTS.def share that one instance, so whatever one test leaves queued or
 * cancelled can reach the next. Listener turns speech callbacks into "name started" and "name
 * ended" strings in a synchronized list. The test thread polls that list with waitFor and then
 * compares it.
 */
package com.drataza.vp.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import com.drataza.tts.ClaireVoice;
import com.drataza.tts.DratazaTTS;
import com.drataza.tts.Voice;
import com.drataza.util.TextResources;
import com.drataza.util.ui.TTSCallbacksListenerIFC;
import com.drataza.vp.util.Configuration;

/**
 * The client's speech through the stand-in engine (stubs/acapela), set up as NisUI.initTTS does.
 */
public class SpeechTest {

  /** Records what the speech layer reports for one text. */
  static class Listener implements TTSCallbacksListenerIFC {
    final String name;
    /**
     * The list is shared between the speech callbacks and the test thread, so the tests pass a
     * synchronized list.
     */
    final List<String> events;
    Listener(String name, List<String> events) { this.name = name; this.events = events; }
    public void ended() { events.add(name + " ended"); }
    public void wordStart(String sentence, int start, int end) { }
    public void sentenceStart(String sentence, int start, int end) { events.add(name + " started"); }
  }

  /**
   * Polls at most 300 times, 20 ms apart, which is about 6 seconds. On a timeout it returns
   * quietly, and the assertion that follows reports the failure.
   */
  static void waitFor(List<String> events, String event) throws InterruptedException {
    for (int i = 0; i < 300 && !events.contains(event); i++) Thread.sleep(20);
  }

  @BeforeClass
  public static void initTTS() throws Exception {
    Locale.setDefault(new Locale("fr", "FR"));
    // A configuration already loaded in the same JVM is kept. Only when none is loaded does it
    // load from a fresh empty temp folder.
    if (Configuration.LIB_DIR == null) Configuration.load(Files.createTempDirectory("speech").toString());
    TTS.setLibPath(Configuration.LIB_DIR + "/voices");
    TTS.init("acapela", "claire");
    TTS.setSpeed(10);
    TTS.setVolume(8);
  }

  @Test
  public void theDefaultVoiceSaysTwoTextsInOrder() throws Exception {
    assertNotNull(TTS.def);
    assertEquals("claire", TTS.def.getVoice().getVoiceId());
    assertEquals(10, TTS.def.getSpeed());
    assertEquals(8, TTS.def.getVolume());
    List<String> events = Collections.synchronizedList(new ArrayList<String>());
    TTS.def.say("Bonjour.", new Listener("first", events));
    // The second text is said only after the first has ended, so the expected order does not
    // depend on queue timing.
    waitFor(events, "first ended");
    TTS.def.say("Menu principal.", new Listener("second", events));
    waitFor(events, "second ended");
    // Equality is exact, so a second sentence callback or any extra event makes the test fail.
    assertEquals(List.of("first started", "first ended", "second started", "second ended"), events);
  }

  @Test
  public void anUnknownVoiceFallsBackToAVoiceOfTheDefaultLocale() throws Exception {
    // With an English default locale, the unknown voice must resolve to "heather". The finally
    // block puts back fr_FR, which the rest of the class was set up with.
    Locale.setDefault(new Locale("en", "US"));
    try {
      DratazaTTS tts = new DratazaTTS("fallback", "sapi5", "nosuchvoice", TextResources.getInstance(Locale.US));
      assertEquals("heather", tts.getVoice().getVoiceId());
      tts.destroyTTS();
    } finally {
      Locale.setDefault(new Locale("fr", "FR"));
    }
  }

  @Test
  public void anEqualVoiceIsFoundInAHashSetOfTheVoices() {
    // The lookup goes through hashCode and then equals, so a fresh ClaireVoice is found only if
    // both agree with the listed instance.
    assertTrue(new HashSet<Voice>(DratazaTTS.getVoiceList()).contains(new ClaireVoice()));
  }

  @Test
  public void aVoiceWithALanguageButNoCountryHasALocale() {
    Voice v = new Voice("claire", "acapela");
    v.setLanguage("fr");
    assertEquals(Locale.FRENCH, v.getLocale());
  }

  @Test
  public void cancelAndCancelAllDropWhatIsQueued() throws Exception {
    // The first pass tests cancel and the second tests cancelAll, each on a fresh event list.
    for (boolean all : new boolean[] { false, true }) {
      List<String> events = Collections.synchronizedList(new ArrayList<String>());
      // not cancellable: the next text waits in the queue behind it
      TTS.def.sayAndWait("Un long texte qui se dit pendant que le suivant attend son tour dans la file.");
      Thread.sleep(100);
      TTS.def.say("En attente.", new Listener("queued", events));
      Thread.sleep(100);
      // The queued text must be dropped without ever starting, yet its listener must still get
      // ended.
      if (all) TTS.def.cancelAll(); else TTS.def.cancel();
      waitFor(events, "queued ended");
      // This extra wait catches a "queued started" that would arrive late.
      Thread.sleep(300);
      assertEquals(List.of("queued ended"), events);
      // Clears what is left of the long text so the next pass starts from an empty queue.
      TTS.def.cancelAll();
    }
    assertTrue(TTS.def.isResumed());
  }

  @Test
  public void textsSaidFromSeveralThreadsAreNeverLost() throws Exception {
    for (int round = 0; round < 4; round++) {
      List<String> events = Collections.synchronizedList(new ArrayList<String>());
      List<Thread> callers = new ArrayList<Thread>();
      for (int t = 0; t < 4; t++) {
        final int first = t * 500;
        // Thread t says texts 500t to 500t+499, so the four threads together cover the numbers 0
        // to 1999, each given once.
        callers.add(new Thread(() -> { for (int i = first; i < first + 500; i++) TTS.def.say("Texte " + i + ".", new Listener("" + i, events)); }));
      }
      for (Thread t : callers) t.start();
      for (Thread t : callers) t.join();
      Thread.sleep(1000);
      // Each text must have reached ended. The order and the start events are not checked.
      for (int i = 0; i < 2000; i++) assertTrue("text " + i + " lost", events.contains(i + " ended"));
    }
  }
}
