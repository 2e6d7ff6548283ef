/*
 * Wraps a text-to-speech engine that writes speech to WAV files. The constructor sets a French
 * default locale and creates the engine with a fixed French voice at speed 5; setSpeed changes the
 * rate, and save synthesises one text into one file. The SynthesizerObserver callbacks are empty,
 * so engine events are ignored. processHeather records a fixed set of English installer prompts
 * with whatever synthesizer it is given, not the one this object holds.
 */
package com.drataza.vp.dist;

import com.drataza.tts.Synthesizer;
import com.drataza.tts.SynthesizerObserver;
import com.drataza.tts.SynthesizerSapi5;
import com.drataza.tts.TTSText;
import com.drataza.util.TextResources;

import java.util.Locale;

public class Recorder implements SynthesizerObserver
{
  private Synthesizer __synthe;
  
  public Recorder () throws Exception
  {
    try
    {
      // The default locale changes for the whole JVM and stays changed, and it is set before
      // TextResources.getInstance() is called for the engine.
      Locale.setDefault (new Locale ("fr", "FR"));
      // If the voice cannot be created, the error is printed and thrown on to the caller.
      __synthe = new SynthesizerSapi5 (TextResources.getInstance (), "Recorder", "Microsoft Hortense Desktop - French", this);
      __synthe.setSpeed (5);
    }
    
    catch (Exception e)
    {
      e.printStackTrace ();
      throw e;
    }
  }
  
  public void setSpeed (int speed)
  {
    // Works only after the constructor succeeded, since the engine field is set nowhere else.
    __synthe.setSpeed (speed);
  }
  
  /**
   * Left empty: end, word and sentence events from the engine trigger nothing here.
   */
  public void ended (TTSText text)
  {
    
  }
  
  public void word (TTSText text, int start, int end)
  {
    
  }

  public void sentence (TTSText text, int start, int end)
  {
    
  }

  public static void main (String[] args)
  {
  }

  public void save (String text, String filename)
  {
    __synthe.save (text, filename);
  }
  
  public void processClaire (Synthesizer synthe)
  {
  }
  
  public void processHeather (Synthesizer synthe)
  {
    // All prompts share one try block, so the first failing save stops the remaining recordings
    // and is only printed. The paths are relative to the working directory, and the progress
    // prompts go in steps of ten from 10 to 100 per cent.
    try
    {
      System.out.println ("Heather - Recording... Bienvenue...");
      synthe.save ("Welcome to the installation program for Vocale Presse. " + 
                   "It is strongly recommended that you close all other application before continuing. " +
                   "It will prevent conflicts during the installation process. " + 
                   "After installation, please review the user's licence in the help section of Vocale Presse. " +
                   "If you do not agree with the terms of the licence, please uninstall Vocale presse. " + 
                   "Press enter to install. To cancel, use left and right arrows to select the cancel button.",
                   "installer/wav/heather/bienvenue.wav");

      System.out.println ("Heather - Recording... Installation termin\ufffde");
      synthe.save ("Installation completed successfully. You can start vocale presse by pressing control alt v.\n" + 
                   "Press Enter to quit the installation program.",
                  "installer/wav/heather/end.wav");
      
      System.out.println ("Heather - Recording... Cancelled");
      synthe.save ("Installation cancelled.", 
                  "installer/wav/heather/cancelled.wav");
      
      System.out.println ("Heather - Recording... Bouton abandon");
      synthe.save ("Cancel button.",
                  "installer/wav/heather/bcancel.wav");

      System.out.println ("Heather - Recording... Bouton suivant");
      synthe.save ("Next button.",
                  "installer/wav/heather/bnext.wav");
      
      System.out.println ("Heather - Recording... Finished");
      synthe.save ("Thank you. Enjoy reading.",
                  "installer/wav/heather/finished.wav");
      
      System.out.println ("Heather - Recording... Installing");
      synthe.save ("Installing. Please wait. Press Enter to cancel.",
                  "installer/wav/heather/installing.wav");

      System.out.println ("Heather - Recording... 10%");
      synthe.save ("10 per cent. ",
                  "installer/wav/heather/10.wav");

      System.out.println ("Heather - Recording... 20%");
      synthe.save ("20 per cent. ",
                  "installer/wav/heather/20.wav");
      System.out.println ("Heather - Recording... 30%");
      synthe.save ("30 per cent. ",
                  "installer/wav/heather/30.wav");

      System.out.println ("Heather - Recording... 40%");
      synthe.save ("40 per cent. ",
                  "installer/wav/heather/40.wav");
      
      System.out.println ("Heather - Recording... 50%");
      synthe.save ("50 per cent. ",
                  "installer/wav/heather/50.wav");
      System.out.println ("Heather - Recording... 60%");
      synthe.save ("60 per cent. ",
                  "installer/wav/heather/60.wav");
      System.out.println ("Heather - Recording... 70%");
      synthe.save ("70 per cent. ",
                  "installer/wav/heather/70.wav");
      System.out.println ("Heather - Recording... 80%");
      synthe.save ("80 per cent. ",
                  "installer/wav/heather/80.wav");
      System.out.println ("Heather - Recording... 90%");
      synthe.save ("90 per cent. ",
                  "installer/wav/heather/90.wav");
      System.out.println ("Heather - Recording... 100%");
      synthe.save ("100 per cent. ",
                  "installer/wav/heather/100.wav");
    }
    
    catch (Exception e)
    {
      e.printStackTrace ();
    }
  }
}
