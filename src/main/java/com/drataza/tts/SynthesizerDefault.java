package com.drataza.tts;

import com.drataza.util.DratazaResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.text.BreakIterator;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*
 * @(#) SynthesizerDefault.java
 */

/**
 * Le synthetiseur de parole par defaut qui permet d'acceder aux methodes de synthese vocale.
 *
 */

public class SynthesizerDefault extends Synthesizer 
{
    /**
     * State is shared with the thread calling speak; the flags are volatile so that stop and pause
     * from another thread are seen by its loop.
     */
    private volatile boolean __paused;
    private volatile boolean __speaking;
    private volatile boolean __stop;
    private JFrame       __frame;
    private JTextArea    __textArea;
    private JScrollBar   __scrollBar;
    private TTSText      __text;
    
    /**
     * 
     * Constructeur de l'objet Synthesizer qui permet d'acceder aux methodes de synthese vocale.
     * @param resource La ressource à transmettre.
     * @param name Le nom du synthetiseur.
     * @param observer
     * 
     */
    
    public SynthesizerDefault(DratazaResource resource, String name, SynthesizerObserver observer) 
    {
        super(name, name, observer);
        
        __frame   = new JFrame("Console"); 
        __textArea = new JTextArea("starting tts...\n\n") {
            private static final long serialVersionUID = 1L;
            public Dimension getPreferredScrollableViewportSize () {
                return new Dimension(400, 200);
            }
            public boolean getScrollableTracksViewportWidth () {
                return true;
            }
            public boolean getScrollableTracksViewportHeight () {
                return false;
            }
        };
        __textArea.setLineWrap(true);
        __textArea.setWrapStyleWord(true);
        __textArea.setEditable(false);
        final JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
       
        scroll.setViewportView(__textArea);
        __scrollBar = scroll.getVerticalScrollBar();
        
        __frame.getContentPane().setLayout(new GridBagLayout ());
        final GridBagConstraints gbc  = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        
        __frame.getContentPane().add(scroll, gbc);
        __frame.pack();
        
        final Dimension dim  = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension size = __frame.getSize();
        // Places the window at the left edge, 30 pixels above the bottom of the screen.
        __frame.setLocation(0, dim.height - size.height - 30);
        __frame.setVisible(true);
    }
    
    public  void unload() 
    {
        // The frame becomes null afterwards; a later speak still appends to the text area, but
        // unload cannot be called twice.
        __frame.setVisible(false);
        __frame.dispose();
        __frame = null;
    }
    
    public  String getVoiceId ()
    {
        return "-";
    }
    
    public  Voice getVoice ()
    {
        return null;
    }
    
    /**
     * 
     * Sauvegarde un texte en wav avec une voix une vitesse et un volume donnes.
     * @param text Le texte e sauvegarder.
     * @param filename Le nom du fichier de sauvegarde.
     * 
     */
    
    public  void save(String text, String filename)
    {
    }

    /**
     * 
     * Remise a zero du dictionnaire de prononciations.
     * 
     */

    public void clearDictionnaries ()
    {
    }

    /**
     * 
     * Chargement des dictionnaires de prononciations precedemment accumules dans 
     * le synthetiseur vocal.
     * 
     */
    
    public  void loadDictionnaries()
    {
    }

    /**
     * 
     * Ajout d'un dictionnaire de prononciations.
     * @param filename Le nom du fichier dictionnaire.
     * 
     */

    public  void addDictionnary(String filename)
    {
    }

    /**
     * 
     * Fixe la vitesse de debit de la voix synthetique.
     * @param spd  La vitesse de debit doit varier de 1 e 10.
     * 
     */
    
    public  void setSpeed(int spd)
    {
    }

    /**
     * 
     * Obtention de la vitesse de debit de la voix synthetique.
     * @return <code>getSpeed()</code> doit retourner la vitesse de debit de la voix synthetique.
     * 
     */
    
    public  int getSpeed()
    {
        // Fixed values; setSpeed and setVolume do nothing here.
        return 5;
    }

    /**
     * 
     * Obtention de l'index du debut du prochain mot phonetise
     * @return doit retouner l'index du debut du prochain mot phonetise si possible sinon 0
     * 
     */

    public  int getCurrentWordStart()
    {
        return 0;
    }

    /**
     * 
     * Fixe le volume sonore de la voix synthetique.
     * @param volume  Le volume sonore de la voix synthetique doit varier de 1 e 10.
     * 
     */
    
    public  void setVolume(int volume)
    {
    }
    
    /**
     * 
     * Obtention du volume sonore de la voix synthetique.
     * @return <code>getVolume()</code> doit retourner le volume sonore de la voix synthetique.
     * 
     */
    
    public  int getVolume()
    {
        return 5;
    }

    /**
     * 
     * Verification si la synthese vocale est en etat de pause.
     * @return <code>isPaused()</code> doit retourner vrai si la synthese est en etat de pause.
     * 
     */

    public boolean isPaused()
    {
        return __paused;
    }

    /**
     * 
     * Verification si la synthese vocale est en etat de reprise.
     * @return <code>isResumed()</code> doit retourner vrai si la synthese est en etat de reprise.
     * 
     */

    public boolean isResumed()
    {
        return !isPaused();
    }

    /**
     * 
     * Verification si la synthese vocale est en etat de vocalisation.
     * @return <code>isSpeaking()</code> doit retourner vrai si la synthese est en etat de vocalisation.
     * 
     */

    public boolean isSpeaking ()
    {
        return __speaking;
    }

    /**
     * 
     * Arret de la synthese vocale.
     * 
     */

    public void stop ()
    {
        // Also clears the pause, so a speak paused in its wait loop can see __stop and leave.
        __stop   = true;
        __paused = false;
    }

    /**
     * 
     * Mise en pause de la synthese vocale.
     * 
     */

    public void pause()
    {
        __paused = true;
    }

    /**
     * 
     * Reprise de la synthese vocale apres la pause.
     * 
     */

    public void resume()
    {
        __paused = false;
    }

    /**
     * 
     * Obtention de la chaine de caracteres en train d'effectuer la vocalisation
     * sinon en train d'effectuer la pause.
     * @return <code>getText()</code> doit retourner la chaine de caracteres en train d'effectuer
     *         la vocalisation sinon en train d'effectuer la pause, sinon nulle.
     * 
     */

    public TTSText getText()
    {
        return __text;
    }

    /**
     * 
     * Dit un texte avec une voix une vitesse et un volume donnes.
     * @param text Le texte a dire.
     * 
     */

    public void speak (TTSText text)
    {
        __stop   = false;
        __text   = text;

        // Null or empty text is reported as ended at once, and no sentence or word events are
        // sent.
        if (text == null || text.getText().length() == 0) {
            __text = null;
            __observer.ended(text);
            return;
        }

        __speaking = true;
       
        final String      textToSay = text.getText();
        
        // The sentence range ends at length - 1, matching the Acapela synthesizer.
        __observer.sentence(text, 0, textToSay.length()-1);
        final BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(textToSay);
        int start = boundary.first();
        // Walks word boundaries; spaces and punctuation count as segments and also get word
        // events.
        for(int end = boundary.next(); end != BreakIterator.DONE && !__stop; start = end, end = boundary.next())  {
            final String word = textToSay.substring(start, end);
            
            int i = 0;
            
            // The word range has an exclusive end: "Bonjour monsieur" gives 0 to 7, then 7 to 8
            // for the space.
            __observer.word(text, start, end);
            while (i < word.length() && !__stop) {
                try {
                    // While paused, waits in 10 ms steps; stop also ends the wait.
                    while (isPaused() && !__stop) {
                    	Thread.sleep(10);
                    }
                    if (!__stop) {
                        // Shows one character every 10 ms to imitate speaking speed.
                        __textArea.append("" + word.charAt(i++));
                        __scrollBar.setValue(__scrollBar.getMaximum());
                        Thread.sleep(10);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Clears state and sends ended even after a stop, so callers always get a final ended
        // event.
        __text     = null;
        __speaking = false;
        __stop     = false;
        __textArea.append("\n");
        __scrollBar.setValue(__scrollBar.getMaximum());
        __observer.ended(text);
    }

}
