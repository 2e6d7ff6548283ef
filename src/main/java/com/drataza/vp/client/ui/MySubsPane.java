/*
 * Lists the user's paid subscriptions, read from a Directory, as a spoken menu. Each item's id is
 * the entry's "id" and its label is the entry's "name" followed by its end date. init(dir) must be
 * called before use, because the constructor passes no label and no menu. Escape is the only
 * action handled: it cancels speech and calls the observer's showPrevious.
 */
package com.drataza.vp.client.ui;

import com.drataza.tts.DratazaTTS;
import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.DratazaMenuPane;
import com.drataza.util.ui.TabPressedItem;
import com.drataza.xml.Directory;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

public class MySubsPane extends DratazaMenuPane implements DratazaMenuObserver {

  private static final long serialVersionUID = 8095223718297190076L;

  private MySubsPaneObserver __observer;
  private TextResources __resources;
  private DratazaTTS __tts;

  /**
   * Static so that the static nested MySubsMenu can log through it.
   */
  private static com.drataza.util.Debug __debug = Debug.getInstance("SUBS-PANE");

  static class MySubsMenu extends DratazaMenu {

    private static final long serialVersionUID = -1257229775418012449L;

    public MySubsMenu(DratazaResource resource,DratazaTTS tts,String id) {
      super(resource,tts,id);
    }
    /**
     * Sends null, which the pane's doAction treats as the signal to go back.
     */
    public boolean escapePressed() {
      doAction(null);
      return true;
    }

    /**
     * The TabPressedItem is non-null, so the pane's doAction ignores it.
     */
    public boolean tabPressed() {
      doAction(new TabPressedItem(getSelectedItem()));
      return true;
    }

    /**
     * The caller passes the parent directory; only its "paid_subscriptions" child is listed, with
     * one slot per child filled in iterator order.
     */
    public void init(Directory dir,int selectedIndex) {
      dir = dir.getDirectory("paid_subscriptions");
      DratazaMenuItem[] items = new DratazaMenuItem[dir.getSize()];
      Iterator<Directory> it = dir.iterator();
      SimpleDateFormat dateReader = new SimpleDateFormat ( "yyyyMMdd" );
      // Reader and writer share the "ECT" zone, so a parsed end_date keeps the same calendar day
      // when it is written back. Month names follow the default locale.
      dateReader.setTimeZone(TimeZone.getTimeZone("ECT"));
      SimpleDateFormat dateWriter = new SimpleDateFormat ( "d MMMM yyyy" );
      dateWriter.setTimeZone(TimeZone.getTimeZone("ECT"));
      int i = 0;
      while ( it.hasNext() ) {
        Directory tmp = it.next();
        String endDate = "";
        // If end_date is missing or unreadable, any exception is caught and logged, and the label
        // ends with the "until" text and an empty date.
        try {
          endDate = dateWriter.format(dateReader.parse(tmp.getValue("end_date")));
        } catch (Exception e) {
          __debug.warnln("EndDate not set...");
        }
        // For a name "N", the label is "N, " followed by the "until" resource text and the
        // formatted date.
        items[i++] = new DratazaMenuItem(tmp.getValue("id"),tmp.getValue("name") + ", " + getResource().get("until") + " " + endDate);
      }
      init(items,false,selectedIndex);
    }
  }

  public MySubsPane(MySubsPaneObserver observer) {
    super("mysubspane",null,null);
    __observer = observer;
  }

  public DratazaTTS getTTS() {
    return __tts;
  }

  public void init(Directory dir) {
    __resources = TextResources.getInstance();
    __tts = TTS.def;
    setLabel(__resources.get("mysubspanetitle"));
    MySubsMenu menu = new MySubsMenu(__resources,__tts,"mysubspanetitle");
    menu.setObserver(this);
    menu.verboseRank(false);
    menu.setLabel(__resources.get("mysubspanetitle"));
    menu.init(dir,-1);
    setMenu(menu);
    menu.grabFocus();
  }

  /**
   * Only null, from Escape, has an effect; selected items and Tab markers fall through.
   */
  public void doAction(DratazaMenuItem item) {
    if ( item == null ) {
        if ( __tts != null ) __tts.cancel();
        __observer.showPrevious();
      return;
    }
  }
}
