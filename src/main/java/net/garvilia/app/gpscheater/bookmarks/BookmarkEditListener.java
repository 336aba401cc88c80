/*
 * Receives the edit adapter's modify and delete taps for one row.
 */
package net.garvilia.app.gpscheater.bookmarks;

public interface BookmarkEditListener
{
    void onModify(int position);
    void onDelete(int position);
}
