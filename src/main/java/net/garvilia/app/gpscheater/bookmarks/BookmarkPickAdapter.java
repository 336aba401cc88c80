/*
 * Shows a list of bookmarks as rows of name, notes and a latitude,longitude pair, and reports a
 * tap on a row's select view to an optional listener. The constructor keeps the caller's list
 * reference, so row count and contents follow that list; BookmarkPickFragment passes in its own
 * copy. Each bind sets a fresh click listener that hands over an int read from the holder when the
 * tap happens.
 */
package net.garvilia.app.gpscheater.bookmarks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import net.garvilia.app.gpscheater.R;

public final class BookmarkPickAdapter extends RecyclerView.a
{
    private List<Bookmark> bookmarks;
    /**
     * May stay null, in which case taps are dropped.
     */
    public BookmarkPickListener listener = null;

    public Context context;

    /**
     * Caches a row's three text views and the view that takes the tap, so binding reuses them.
     */
    public final class PickViewHolder extends RecyclerView.t
    {
        TextView nameView;
        TextView notesView;
        TextView locationView;
        View selectView;

        public PickViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.txtBookmarkName);
            notesView = (TextView)itemView.findViewById(R.id.txtBookmarkNotes);
            locationView = (TextView)itemView.findViewById(R.id.txtBookmarkLocation);
            selectView = itemView.findViewById(R.id.bookmark_pick_select);
        }
    }

    public BookmarkPickAdapter(List<Bookmark> items)
    {
        this.bookmarks = items;
    }

    @Override
    public final int a()
    {
        // Read live from the shared list on every call.
        return(bookmarks.size());
    }

    @Override
    public final RecyclerView.t a(ViewGroup parent, int viewType)
    {
        // Inflates bookmark_row without attaching it to the parent.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmark_row, parent, false);

        return(new PickViewHolder(itemView));
    }

    @Override
    public final void a(final RecyclerView.t holder, final int position)
    {
        // The cast holds because the method above only creates PickViewHolder instances.
        final PickViewHolder viewHolder = (PickViewHolder)holder;

        viewHolder.nameView.setText(bookmarks.get(position).name);
        viewHolder.notesView.setText(bookmarks.get(position).notes);
        // Each coordinate gets six decimals, e.g. 48.8566 and 2.3522 show as 48.856600,2.352200.
        viewHolder.locationView.setText(
                formatCoordinate(bookmarks.get(position).latitude) +
                        "," +
                        formatCoordinate(bookmarks.get(position).longitude)
                );

        // Set again on every bind; the int passed on comes from viewHolder.d() at tap time rather
        // than from the position argument captured here.
        viewHolder.selectView.setOnClickListener(new View.OnClickListener()
                                                 {
                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                         if(listener != null)
                                                         {
                                                             listener.onSelected(viewHolder.d());
                                                         }
                                                     }
                                                 }
        );

    }

    private static String formatCoordinate(double coordinate)
    {
        // Six fixed decimals, e.g. 48.8566 shows as 48.856600. The point stays in every locale,
        // so the comma between the pair is unambiguous.
        DecimalFormat decimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));

        return(decimalFormat.format(coordinate));
    }
}
