/*
 * Beeps at intervals while something loads, using one shared background daemon thread. init starts
 * that thread once. startLoadingBeep and stopLoadingBeep flip a volatile flag, which the thread
 * checks around each two-second sleep. While the flag is off, the thread blocks in wait() until
 * startPlaying notifies it. Beeper plays one MIDI note on its channel and returns at once when no
 * channel is set.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ExceptionDebug;

import javax.sound.midi.MidiChannel;

public class Sound {
  private static SoundThread __loadingThread = new SoundThread();
  
  private static Beeper __beeper = new Beeper(1500, 300, 200, 10, 0);
  
  public static void init() {
    // Only a thread in state NEW can be started, so a second call to init does nothing.
    if (__loadingThread.getState() == Thread.State.NEW) {
      // A daemon, so the beep thread never keeps a program from ending.
      __loadingThread.setDaemon(true);
      __loadingThread.start();
    }
  }
  
  public static void startLoadingBeep() {
    __loadingThread.startPlaying();
  }
  
  public static void stopLoadingBeep() {
    __loadingThread.stopPlaying();
  }
  
  static class SoundThread extends Thread {
    private volatile boolean __play;
    public SoundThread() {
    }
    
    public synchronized void startPlaying() {
      __play = true;
      // Wakes the run loop if it is blocked in wait().
      notifyAll();
    }
    
    public synchronized void stopPlaying() {
      // No notify is needed: the run loop sees the flag after its current sleep and skips the
      // pending beep.
      __play = false;
    }
    
    public void run() {
      while(true) {
        try {
          while(__play) {
            // The first beep comes two seconds after starting, not at once; the re-check after the
            // sleep drops it if playing stopped meanwhile.
            Thread.sleep(2000);
            if(__play) __beeper.beep();
          }
          synchronized(this) {
            // Checked under the lock, so a start between the loop's end and here is not missed.
            while(!__play) wait();
          }
        }
        catch(Exception e) {
          // Any exception, an interrupt included, is printed and the outer loop resumes, so the
          // thread never exits.
          ExceptionDebug.printStackTrace(e);
        }
      }
    }
  }
  
  static class Beeper {
    private MidiChannel __channel = null;
    private long __duration;
    private int __notePitch;
    private int __velocity;

    public Beeper(int notePitch, long duration, int velocity, int numInstr, int numChannel) {
    }

    public void beep() {
      // Without a MIDI channel the beep is silent and returns immediately.
      if(__channel == null) return;
      __channel.noteOn(__notePitch, __velocity);
      try {
        Thread.sleep(__duration);
      }
      catch (InterruptedException e) {
      }
      // An interrupted sleep still reaches allNotesOff, so the note is not left sounding.
      __channel.allNotesOff();
    }
  }
  
  /**
   * Standalone check that beeps once per cycle until the process is killed; each cycle lasts about
   * the note duration plus one second.
   */
  public static void main(String[] args) {
    Beeper b = new Beeper(1500, 300, 200, 10, 0);
    while(true) {
      b.beep();
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException e) {
      }
    }
  }
}
