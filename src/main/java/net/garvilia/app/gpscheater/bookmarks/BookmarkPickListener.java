/*
 * Receives the pick adapter's row selection as an int.
 */
package net.garvilia.app.gpscheater.bookmarks;

public interface BookmarkPickListener
{
    void onSelected(int position);
}
