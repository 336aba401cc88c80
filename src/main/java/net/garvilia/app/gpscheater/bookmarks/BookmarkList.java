/*
 * Keeps the in-memory bookmark list and stores it as one JSON document in bookmarks.json through
 * FileStore. save wraps each bookmark's toJson output in an array under the key bookmarks next to
 * a fixed marker entry, and load rebuilds the list from that array. release clears and drops both
 * the list and the store, so any later call on this object fails with a NullPointerException.
 */
package net.garvilia.app.gpscheater.bookmarks;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.garvilia.app.gpscheater.storage.FileStore;

public final class BookmarkList
{
    public ArrayList<Bookmark> bookmarks = null;

    FileStore store = null;

    public BookmarkList(Context context)
    {
        bookmarks = new ArrayList<>();
        store = new FileStore(context);
    }

    public final void release()
    {
        bookmarks.clear();
        bookmarks = null;

        store.close();
        store = null;
    }

    /**
     * Compares by reference, so the same object is never added twice, while a separate bookmark
     * with identical fields still is.
     */
    public final void add(Bookmark bookmark)
    {
        boolean found = false;

        for(int i = 0; i < bookmarks.size(); i++)
        {
            if(bookmarks.get(i) == bookmark)
            {
                found = true;
                break;
            }
        }

        if(found == false)
        {
            bookmarks.add(bookmark);
        }
    }

    public final boolean save()
    {
        boolean success = false;

        JSONObject json = new JSONObject();
        JSONArray jbookmarks = new JSONArray();

        try
        {
            json.put("GPS", "Cheater");

            for(int i = 0; i < bookmarks.size(); i++)
            {
                // A bookmark whose toJson returns null is skipped instead of failing the whole
                // save.
                JSONObject jsonBookmark = bookmarks.get(i).toJson();

                if(jsonBookmark != null)
                {
                    jbookmarks.put(jsonBookmark);
                }
            }

            json.put("bookmarks", jbookmarks);

        }
        catch (JSONException e)
        {
            // Returns false before writing, so the file keeps its previous contents.
            return(success);
        }

        // The result is whatever FileStore.writeFile reports.
        success = store.writeFile("bookmarks.json", json.toString());
        return(success);
    }

    public final boolean load()
    {
        boolean success = false;

        String content = store.readFile("bookmarks.json");

        // An empty read, whether the file is missing or unreadable, returns false and leaves the
        // current list untouched.
        if(content.isEmpty() == false)
        {
            // Cleared before parsing, so malformed content returns false with the list empty or
            // only partly refilled.
            bookmarks.clear();

            try
            {
                JSONObject json = new JSONObject(content);
                JSONArray jbookmarks = json.getJSONArray("bookmarks");

                for(int i = 0; i < jbookmarks.length(); i++)
                {
                    JSONObject jbmark = jbookmarks.getJSONObject(i);
                    Bookmark bookmark = new Bookmark();

                    // Entries that fromJson rejects are dropped while the load as a whole still
                    // succeeds.
                    if(bookmark.fromJson(jbmark) == true)
                    {
                        bookmarks.add(bookmark);
                    }
                }

                success = true;
            }
            catch(JSONException e)
            {
            }
        }

        return(success);
    }

}
