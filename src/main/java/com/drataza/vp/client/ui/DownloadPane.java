/*
 * Shows download progress for a publication: a title line, a formatted date line and a percentage
 * bar, with each change also spoken through TTS.def. A downloader calls update with the current
 * publication and percentage, and update blocks in sayStatus until speech ends or 20 seconds pass,
 * so progress reports are paced by the speech. done tells the observer whether any progress was
 * made, and Escape or an action event cancels through the observer. init returns the pane to its
 * connecting state.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaComponent;
import com.drataza.util.ui.TTSCallbacksListenerIFC;
import com.drataza.vp.util.PublicationDef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DownloadPane extends JPanel implements DratazaComponent, ActionListener
{
    private static final long serialVersionUID = 6639789207271345599L;

    // the progress bar
    private JProgressBar __progress;

    // the label
    private JLabel __label;
    /**
     * Holds the reformatted publication date; empty while connecting or analysing.
     */
    private JLabel __labelDate;

    // date reader and writer
    private SimpleDateFormat __dateReader;
    /**
     * The reader parses the publication's yyyyMMdd date and this writer renders it as day, full
     * month name and year in the default locale.
     */
    private SimpleDateFormat __dateWriter;

    // flags
    private boolean __done;

    // the observer
    private DownloadPaneObserver __observer;

    public DownloadPane(DownloadPaneObserver observer)
    {
        // accessiblity
        getAccessibleContext().setAccessibleDescription(TextResources.getInstance().get("connecting"));
        getAccessibleContext().setAccessibleName(TextResources.getInstance().get("downloading"));
        setName("downloadpane");

        // keep observer
        __observer = observer;

        // create date reader and writer
        __dateReader = new SimpleDateFormat("yyyyMMdd");
        __dateWriter = new SimpleDateFormat("d MMMM yyyy");

        // create the components
        __progress = new JProgressBar(0, 100);
        __progress.setString("0%");
        __progress.setStringPainted(true);
        __progress.setBorderPainted(true);
        __progress.setOpaque(false);
        // The border is drawn in the bar's foreground colour, giving a thick outline that matches
        // the fill.
        __progress.setBorder(new MatteBorder(5, 5, 5, 5, __progress.getForeground()));

        // The default model clamps -1 to the minimum, so the bar starts at 0, the value that done
        // treats as no progress.
        __progress.setValue(-1);
        __progress.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
            }
        });

        // the layout manager
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 10, 5, 10);
        setLayout(layout);

        // first row, publication label
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The connecting text also serves as a state marker: escapePressed ignores Escape while
        // this label still shows it.
        __label = new JLabel(TextResources.getInstance().get("connecting"), JLabel.CENTER);
        __label.setOpaque(true);
        add(__label, gbc);

        // second row, publication date
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        __labelDate = new JLabel("", JLabel.CENTER);
        __labelDate.setOpaque(true);
        add(__labelDate, gbc);

        // third row, progress bar
        gbc.weightx = 1;
        gbc.gridx = 0;
        gbc.gridy = 2;
        add(__progress, gbc);
    }

    /**
     * Called by update when completion is 0 as well as by callers; resets both labels and the bar
     * to the connecting state.
     */
    public void init()
    {
        // initialize label
        __label.setText(TextResources.getInstance().get("connecting"));
        __labelDate.setText("");

        // reset progress
        __progress.setString("0%");
        __progress.setValue(0);
    }

    public int getProgress()
    {
        return __progress.getValue();
    }

    /**
     * Synchronized like update, but because the wait in sayStatus releases the lock, done can
     * still run while a status is being spoken. A bar at 0 reports hideDownloadPane(false); any
     * other value reports true.
     */
    public synchronized void done()
    {
        if (getProgress() == 0)
        {
            __observer.hideDownloadPane(false);
        }
        else
        {
            __observer.hideDownloadPane(true);
        }
    }

    /**
     * completion is a percentage that the bar model clamps to 0 through 100. The value is set
     * first, so getProgress and done see it even when later steps throw and the exception is only
     * printed.
     */
    public synchronized void update(PublicationDef def, int completion)
    {
        try
        {
            // change progress
            __progress.setValue(completion);

            // nothing downloaded yet, reset the pane
            if (completion == 0)
            {
                init();
                return;
            }

            // set the progress
            __progress.setString("" + completion + "%");

            // build the string
            if (def == null && __progress.getValue() != 100)
            {
                // A null publication below 100% means the download is being analysed: the date is
                // cleared, and the analysing text becomes both the bar's accessible name and the
                // spoken status.
                __labelDate.setText("");
                __label.setText(TextResources.getInstance().get("analizing"));
                __progress.getAccessibleContext().setAccessibleName(__label.getText());
                sayStatus(__label.getText());
            }
            else
            {
                // set data in labels
                __label.setText(def.getLabel());
                // A date not in yyyyMMdd throws ParseException, caught below, leaving the date
                // label unchanged.
                __labelDate.setText(__dateWriter.format(__dateReader.parse(def.getDate())));

                // set accessible name
                __progress.getAccessibleContext().setAccessibleName(
                        def.getLabel() + ". " + __dateWriter.format(__dateReader.parse(def.getDate())) + ". " + completion + " "
                                + TextResources.getInstance().get("percent"));

                // Example: completion 42 sets the bar text to 42%, and the spoken name is the
                // publication label, a period, the formatted date, a period, then 42 and the
                // percent word.
                sayStatus(__progress.getAccessibleContext().getAccessibleName());

            }
        }
        catch (Exception e)
        {
            ExceptionDebug.printStackTrace(e);
        }
    }

    /**
     * Speaks a status and blocks the caller until the TTS ended callback sets __done or 20 seconds
     * pass, checking every 100 ms. It must run while holding this object's lock, as update does,
     * because wait needs the monitor; the callback does not notify, so the timed wait is what
     * notices the flag. __done is cleared before speaking so each wait starts fresh, and cleared
     * again afterwards.
     */
    private void sayStatus(String status)
    {
        // clear flag
        __done = false;

        // say it
        TTS.def.say(status, new TTSCallbacksListenerIFC() {
			public void ended()
			{
				__done = true;
			}

			public void wordStart(String text, int beginIndex, int endIndex)
			{
			}

			public void sentenceStart(String text, int beginIndex, int endIndex)
			{
			}
		});

        // wait 20 seconds, or until callback
        long time = System.currentTimeMillis();
        try
        {
            while (!__done && (System.currentTimeMillis() - time) < 20000)
                wait(100);
        }
        catch (Exception e)
        {
            ExceptionDebug.printStackTrace(e);
        }
        // clear flag
        __done = false;
    }

    // methods for DratazaComponent interface
    public String getDescription()
    {
        // Spoken summary: the downloading text followed by the press-Escape instruction.
        return TextResources.getInstance().get("downloading") + ". " + TextResources.getInstance().get("pressesc") + ".";
    }

    public boolean tabPressed()
    {
        return false;
    }

    public boolean escapePressed()
    {
        // Escape cancels only after update has replaced the connecting label; the method returns
        // true either way.
        if (!__label.getText().equals(TextResources.getInstance().get("connecting")))
        {
            TTS.def.cancelAll();
            cancel();
        }
        return true;
    }

    public boolean acceptWhereAmI()
    {
        return true;
    }

    public boolean acceptRepeat()
    {
        return true;
    }

    public boolean acceptCancel()
    {
        return true;
    }

    private void cancel()
    {
        // Silences TTS before notifying the observer.
        TTS.def.cancelAll();
        __observer.cancelDownload();
    }

    /**
     * Any action event delivered to this pane cancels the download, without the connecting-label
     * check that Escape applies.
     */
    public void actionPerformed(ActionEvent e)
    {
        cancel();
    }
}
