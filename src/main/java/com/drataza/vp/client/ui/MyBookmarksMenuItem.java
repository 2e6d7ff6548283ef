/*
 * Menu item that carries the Bookmark it represents, so that a selection can be traced back to its
 * bookmark.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.vp.util.Bookmarks.Bookmark;

public class MyBookmarksMenuItem extends DratazaMenuItem {

  private Bookmark __bookmark;

  public MyBookmarksMenuItem(Bookmark bookmark,String label) {
    // The id joins the bookmark's publication id and date with a hyphen.
    super(bookmark.getPubId()+"-"+bookmark.getDate(),label);
    __bookmark = bookmark;
  }

  public Bookmark getBookmark() {
    return __bookmark;
  }
}
