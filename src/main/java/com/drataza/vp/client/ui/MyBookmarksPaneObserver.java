/*
 * Callbacks the bookmarks pane uses to go back to the previous screen and to open a bookmarked
 * publication.
 */
package com.drataza.vp.client.ui;

import com.drataza.vp.util.Bookmarks.Bookmark;

public interface MyBookmarksPaneObserver {
      public void showPrevious();
      public void openPublication(Bookmark bookmark, boolean previewOnly);
      public void badPublication(Bookmark bookmark);
}
