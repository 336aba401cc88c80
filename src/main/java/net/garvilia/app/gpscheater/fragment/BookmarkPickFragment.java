/*
 * Shows a vertical list of bookmarks to choose from, stores the tapped one in picked and then
 * calls onBackPressed. setBookmarks has to run before the view is created, because creation reads
 * bookmarks both for the adapter and for the empty-state check and would throw on null. picked is
 * reset to null on every view creation, so it stays null when the screen is left without a tap.
 */
package net.garvilia.app.gpscheater.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.garvilia.app.gpscheater.R;
import net.garvilia.app.gpscheater.bookmarks.Bookmark;
import net.garvilia.app.gpscheater.bookmarks.BookmarkPickAdapter;
import net.garvilia.app.gpscheater.bookmarks.BookmarkPickListener;

public final class BookmarkPickFragment extends BaseFragment
{
    Menu menu = null;

    protected ArrayList<Bookmark> bookmarks = null;
    RecyclerView recyclerView = null;
    BookmarkPickAdapter adapter = null;
    LinearLayoutManager layoutManager = null;
    public Bookmark picked = null;

    public BookmarkPickFragment()
    {
        super();
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        picked = null;

        final View view = inflater.inflate(R.layout.fragment_bookmark_pick, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.bookmark_pick_recyclerview);

        // The adapter gets this fragment's copy, so positions it reports index the same list that
        // SelectionListener reads.
        adapter = new BookmarkPickAdapter(bookmarks);
        adapter.listener = new SelectionListener();
        adapter.context = g();

        layoutManager = new LinearLayoutManager(g());
        layoutManager.a(LinearLayoutManager.VERTICAL);
        layoutManager.u = true;

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);

        // The no-bookmark notice stays visible only when the list is empty.
        if(bookmarks.size() > 0)
        {
            view.findViewById(R.id.bookmark_pick_no_bookmark).setVisibility(View.GONE);
        }

        host.updateTitle(a(R.string.title_bookmark_pick));

        return view;
    }

    @Override
    public final void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater)
    {
        menu.clear();
        super.a(menu, inflater);
        this.menu = menu;
    }

    public final void setBookmarks(ArrayList<Bookmark> list)
    {
        // Copies the references into a new list, so later additions or removals in the caller's
        // list don't shift positions here, while the Bookmark objects themselves stay shared.
        bookmarks = new ArrayList<Bookmark>();

        for(int i = 0; i < list.size(); i++)
        {
            bookmarks.add(list.get(i));
        }

    }

    @Override
    public final boolean a(MenuItem item)
    {
        return(super.a(item));
    }

    @Override
    public final void c(Bundle savedInstanceState)
    {
        super.c(savedInstanceState);
        k();
    }

    /**
     * Adapter callback that stores the chosen bookmark and then calls onBackPressed.
     */
    public final class SelectionListener implements BookmarkPickListener
    {
        @Override
        public final void onSelected(int position)
        {
            // An empty list shows no rows, so no tap can reach this line with an out-of-range
            // position.
            picked = bookmarks.get(position);
            g().onBackPressed();
        }
    }
}
