/*
 * Shows the saved bookmarks as a spoken menu in the order of Bookmarks.dateIterator, with the pane
 * acting as observer of its own menu. init must run before the pane is used, because the
 * constructor passes no label and no menu. Escape cancels speech and goes back. Delete removes the
 * selected bookmark and rebuilds the list. Choosing an entry disables the menu, says "loading."
 * and then asks the observer to open that publication.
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
import com.drataza.util.ui.EscPressedItem;
import com.drataza.util.ui.KeyPressedItem;
import com.drataza.util.ui.TTSCallbacksListenerIFC;
import com.drataza.util.ui.TabPressedItem;
import com.drataza.vp.util.Bookmarks;
import com.drataza.vp.util.Bookmarks.Bookmark;
import com.drataza.vp.util.PublicationDef;

import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;

public class MyBookmarksPane extends DratazaMenuPane implements DratazaMenuObserver {

  private MyBookmarksPaneObserver __observer;
  private TextResources __resources;
  private DratazaTTS __tts;

  /**
   * The medium level of this channel controls the log line in openPublication.
   */
  private com.drataza.util.Debug __debug = Debug.getInstance("MYBOOKMARKS-CHOOSER");

  /**
   * Turns Escape and Tab into marker items carrying the current selection and sends them through
   * doAction, so the pane's doAction decides what to do.
   */
  static class MyBookmarksMenu extends DratazaMenu {

    public MyBookmarksMenu(DratazaResource resource,DratazaTTS tts,String id) {
      super(resource,tts,id);
    }
    public boolean escapePressed() {
      doAction(new EscPressedItem(getSelectedItem()));
      return true;
    }

    public boolean tabPressed() {
      doAction(new TabPressedItem(getSelectedItem()));
      return true;
    }

    /**
     * Rebuilds every item from the current bookmark store and labels each one with the
     * PublicationDef name and date. selectedIndex is passed on unchanged; the pane's init uses -1.
     */
    public void init(int selectedIndex) {
      Iterator<Bookmark> bookmarks = Bookmarks.dateIterator();
      LinkedList<DratazaMenuItem> list = new LinkedList<DratazaMenuItem>();
      while (bookmarks.hasNext()) {
        Bookmark b = bookmarks.next();
        list.add(new MyBookmarksMenuItem(b,new PublicationDef(b.getPubId(),null,b.getDate(),TextResources.getInstance()).getPublicationNameDate()));
      }
      init(list.toArray(new DratazaMenuItem[0]),false,selectedIndex);
    }
  }

  public MyBookmarksPane(MyBookmarksPaneObserver observer) {
    super("mybookmarkspane",null,null);
    __observer = observer;
  }

  public DratazaTTS getTTS() {
    return __tts;
  }

  /**
   * Fetches the resources and TTS.def at call time, then builds and installs the menu and gives it
   * focus.
   */
  public void init() {
    __resources = TextResources.getInstance();
    __tts = TTS.def;
    setLabel(__resources.get("mybookmarkspanetitle"));
    MyBookmarksMenu menu = new MyBookmarksMenu(__resources,__tts,"mybookmarkspanetitle");
    menu.setObserver(this);
    menu.verboseRank(false);
    menu.setLabel(__resources.get("mybookmarkspanetitle"));
    menu.init(-1);
    setMenu(menu);
    menu.grabFocus();
  }

  /**
   * The item type chooses the branch: Escape marker, then key marker, then a bookmark entry; any
   * other item is ignored.
   */
  public void doAction(DratazaMenuItem item) {
    if ( item instanceof EscPressedItem ) {
        if ( __tts != null ) __tts.cancel();
        __observer.showPrevious();
      return;
    }
    if ( item instanceof KeyPressedItem ) {
      KeyPressedItem it = (KeyPressedItem) item;
      // A key pressed with no current item does nothing.
      if (it.getItem() == null) return;
      if ( it.getKeycode() == KeyEvent.VK_DELETE ) { // DEL PRESSED
        final Bookmark bookmark = ((MyBookmarksMenuItem)it.getItem()).getBookmark();
        Bookmarks.delete(bookmark);
        // The count is read before the rebuild, so it still includes the deleted entry. With five
        // items, deleting index 2 gives 2 < 4, so init(2) selects the entry that moved up into
        // that slot. Deleting index 4 gives 4 < 4, which is false, so init(3). Deleting the only
        // item selects -1.
        if (it.getIndex() < getMenu().getElementCount() - 1) ((MyBookmarksMenu) getMenu()).init(it.getIndex());
        else ((MyBookmarksMenu) getMenu()).init(it.getIndex() - 1);
      }
    } else if ( item instanceof MyBookmarksMenuItem ) {
      // The menu stays disabled until openPublication returns and enables it again.
      getMenu().setEnabled(false);
      final Bookmark bookmark = ((MyBookmarksMenuItem)item).getBookmark();
      // When a speech engine exists, opening waits for the ended callback of the "loading."
      // message; otherwise it opens at once.
      if (TTS.def!=null) {
        TTS.def.say(TextResources.getInstance().get("loading")+".",new TTSCallbacksListenerIFC() {
          public void ended() {
            openPublication(bookmark);
          }
          public void wordStart(String text,int w1,int w2) {}
          public void sentenceStart(String text,int w1,int w2) {}
        });
      } else {
        openPublication(bookmark);
      }
    }
  }

  /**
   * Asks the observer to open the publication with previewOnly false, then enables the menu again.
   */
  private void openPublication(Bookmark b) {
    if ( __debug.medium ) __debug.println("Opening publication from MyBookmarksPane...");
    __observer.openPublication(b, false);
    getMenu().setEnabled(true);
  }
}
