/*
 * Binds a list of bookmarks to rows that show the name, the notes and a formatted
 * latitude,longitude pair, each row with a modify icon and a delete icon. The constructor keeps
 * the caller's list reference, so row count and contents follow whatever the caller changes in
 * that list. Icon taps go to the optional listener with an int read from the row's holder at tap
 * time; with no listener set, taps do nothing.
 */
package net.garvilia.app.gpscheater.bookmarks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import net.garvilia.app.gpscheater.R;

public final class BookmarkEditAdapter extends RecyclerView.a
{
    private List<Bookmark> bookmarks;
    /**
     * May stay null, in which case both icon taps are ignored.
     */
    public BookmarkEditListener listener = null;

    /**
     * Caches a row's three text views and two icons so each bind reuses them instead of searching
     * the row again.
     */
    public final class EditViewHolder extends RecyclerView.t
    {
        TextView nameView;
        TextView notesView;
        TextView locationView;
        ImageView deleteButton;
        ImageView modifyButton;

        public EditViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.txtBookmarkName);
            notesView = (TextView)itemView.findViewById(R.id.txtBookmarkNotes);
            locationView = (TextView)itemView.findViewById(R.id.txtBookmarkLocation);
            deleteButton = (ImageView)itemView.findViewById(R.id.imgBookmarkDelete);
            modifyButton = (ImageView)itemView.findViewById(R.id.imgBookmarkModify);
        }
    }

    public Context context;

    public BookmarkEditAdapter(List<Bookmark> items)
    {
        this.bookmarks = items;
    }

    @Override
    public final int a()
    {
        // Read live from the shared list, so it changes as soon as the caller's list does.
        return(bookmarks.size());
    }

    @Override
    public final RecyclerView.t a(ViewGroup parent, int viewType)
    {
        // Inflates bookmark_edit_row with attachToRoot false, so the row is not added to the
        // parent here.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmark_edit_row, parent, false);

        return(new EditViewHolder(itemView));
    }

    @Override
    public final void a(final RecyclerView.t holder, final int position)
    {
        // The cast holds because the method above only ever creates EditViewHolder instances.
        final EditViewHolder viewHolder = (EditViewHolder)holder;

        viewHolder.nameView.setText(bookmarks.get(position).name);
        viewHolder.notesView.setText(bookmarks.get(position).notes);
        // Both coordinates go through formatCoordinate, e.g. 51.5 and -0.1278 show as
        // 51.500000,-0.127800.
        viewHolder.locationView.setText(
                formatCoordinate(bookmarks.get(position).latitude) +
                "," +
                formatCoordinate(bookmarks.get(position).longitude)
                );

        // Listeners are replaced on every bind; the int handed on comes from viewHolder.d() when
        // the tap happens, not from the position argument captured here.
        viewHolder.modifyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                {
                    listener.onModify(viewHolder.d());
                }
            }
        }
        );

        // Same pattern as the modify icon, but reports to onDelete.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                {
                    listener.onDelete(viewHolder.d());
                }
            }
        }
        );
    }

    private static String formatCoordinate(double coordinate)
    {
        // Six fixed decimals, e.g. -0.1278 shows as -0.127800. The point stays in every locale,
        // so the comma between the pair is unambiguous.
        DecimalFormat decimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));

        return(decimalFormat.format(coordinate));
    }
}
