package com.drataza.tts;

import com.drataza.util.ui.DratazaResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.text.BreakIterator;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Fallback synthesizer that "speaks" by typing the text into a console window, one character every
 * 10 ms.
 */
public class SynthesizerDefault extends Synthesizer {

	private boolean __paused;
	private boolean __speaking;
	private boolean __stop;

	private TTSText __text;

	private JFrame __frame = new JFrame("Console");
	private JTextArea __textArea;
	private JScrollBar __scrollBar;

	public SynthesizerDefault(DratazaResource r, String id, SynthesizerObserver o)
	{
		// The id is also used as the voice id.
		super (id, id, o);

		// Fixed preferred viewport of 400x200, wrapping to the width and scrolling vertically.
		__textArea = new JTextArea("starting tts...\n\n") {

			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(400,200);
			}
			public boolean getScrollableTracksViewportWidth() {
				return true;
			}
			public boolean getScrollableTracksViewportHeight() {
				return false;
			}
		};

		__textArea.setLineWrap(true);
		__textArea.setWrapStyleWord(true);
		__textArea.setEditable(false);

		JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setViewportView(__textArea);
		__scrollBar = scroll.getVerticalScrollBar();

		__frame.getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill    = GridBagConstraints.BOTH ;
		gbc.gridx = 0;
		gbc.gridy = 0;
		__frame.getContentPane().add(scroll,gbc);

		__frame.pack();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = __frame.getSize();
		// Puts the window at the bottom-left corner, 30 px above the screen's bottom edge.
		__frame.setLocation(0,dim.height-size.height-30);
		__frame.setVisible(true);
		
		

	}


	//--------------------------------------------------------------------------
	public void unload()
	{
		// After this the frame is null, so the instance must not be used again.
		__frame.setVisible(false);
		__frame.dispose();
		__frame = null;
	}

	//--------------------------------------------------------------------------
	public String getVoiceId()
	{
		return "-";
	}

	//--------------------------------------------------------------------------
	public void save(String text,String path)
	{
	}


	//--------------------------------------------------------------------------
	public void clearDictionnaries()
	{
	}

	//--------------------------------------------------------------------------
	public void loadDictionnaries()
	{
	}

	//--------------------------------------------------------------------------
	public void addDictionnary(String path)
	{
	}
	

	//--------------------------------------------------------------------------
	public void setSpeed(int speed)
	{
	}

	//--------------------------------------------------------------------------
	public int getSpeed()
	{
		return 5;
	}


	//-------------------------------------------------------------------------
	public int getCurrentWordStart()
	{
		return 0;
	}

	//-------------------------------------------------------------------------
	public void setVolume(int volume)
	{
	}

	//-------------------------------------------------------------------------
	public int getVolume()
	{
		return 5;
	}

	//-------------------------------------------------------------------------
	public boolean isPaused()
	{
		return __paused;
	}
	
	//-------------------------------------------------------------------------
	public boolean isResumed()
	{
		return !isPaused();
	}

	//-------------------------------------------------------------------------
	/**
	 * Tells whether the synthesizer is currently speaking.
	 */
	public boolean isSpeaking()
	{
		return __speaking;
	}

	//-------------------------------------------------------------------------
	/**
	 * Stops speaking.
	 */
	public void stop()
	{
		__stop = true;
		__paused = false;
	}

	//-------------------------------------------------------------------------
	/**
	 * Pauses speaking.
	 */
	public void pause()
	{
		__paused = true;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Resumes speaking.
	 */
	public void resume()
	{
		__paused = false;
	}
	

	//-------------------------------------------------------------------------
	/**
	 * Returns the text currently spoken.
	 */
	public TTSText getText()
	{
		return __text;
	}

	//-------------------------------------------------------------------------
	/**
	 * Writes a text to the console window, word by word.
	 */
	public void speak(TTSText text)
	{
		__stop = false;
		__text = text;

		if (text == null || text.getText().length() == 0)
		{
			__text = null;
			__observer.ended(text);
			return;
		}

		__speaking = true;

		String textToSay = text.getText();

		// As in the Acapela synthesizer, the sentence end index is inclusive.
		__observer.sentence(text,0,textToSay.length()-1);

		BreakIterator boundary = BreakIterator.getWordInstance();
		boundary.setText(textToSay);
		int start = boundary.first();
		// Iterates over word-break segments, spaces and punctuation included, reporting
		// [start,end) before each segment's characters are written.
		for (int end = boundary.next(); end != BreakIterator.DONE && !__stop; start = end, end = boundary.next())
		{
			String word = textToSay.substring(start,end);
			int i = 0;
			__observer.word(text,start,end);
			while (i < word.length() && !__stop)
			{
				try
				{
					while (isPaused() && !__stop) Thread.sleep(10);
					if (!__stop) {
						__textArea.append(""+word.charAt(i++));
						// Keeps the view scrolled to the newest text.
						__scrollBar.setValue(__scrollBar.getMaximum());
						Thread.sleep(10); // write character sequentially
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		__text = null;
		__speaking = false;
		// Resets the stop flag so the next speak starts fresh.
		__stop = false;

		__textArea.append("\n");
		__scrollBar.setValue(__scrollBar.getMaximum());

		__observer.ended(text);

	}
}
