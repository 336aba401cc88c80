/*
 * Displays the saved bookmarks in a vertical RecyclerView, along with an empty-list label, an ad
 * card and two buttons that start a new bookmark from either the last real GPS values or the last
 * mock values. The adapter is built over this fragment's own bookmarks list, so replaceBookmarks
 * and updateBookmarks decide what it shows. The inner listener turns row delete and modify actions
 * into host calls, indexing that same list by position. Creating or editing a bookmark is handed
 * to host.showBookmarkEdit rather than done here.
 */
package net.garvilia.app.gpscheater.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import net.garvilia.app.gpscheater.R;
import net.garvilia.app.gpscheater.bookmarks.Bookmark;
import net.garvilia.app.gpscheater.bookmarks.BookmarkEditAdapter;
import net.garvilia.app.gpscheater.bookmarks.BookmarkEditListener;

// This fragment shows the bookmarks and allows the user to manage them.
public final class BookmarksFragment extends BaseFragment {
    Menu menu = null;

    Button gpsButton = null;
    Button mockButton = null;
    TextView noBookmarkLabel = null;

    RecyclerView recyclerView = null;
    BookmarkEditAdapter adapter = null;
    LinearLayoutManager layoutManager = null;

    /**
     * Kept across view rebuilds: onCreateView makes an empty list only while this is still null,
     * so a list set earlier through replaceBookmarks is the one shown.
     */
    protected ArrayList<Bookmark> bookmarks = null;

    NativeExpressAdView adView = null;
    View adCard = null;
    TextView disclaimerLabel = null;



    // Creates the view
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        // Reference to the ads
        adCard = v.findViewById(R.id.card_view_ads);
        disclaimerLabel = (TextView)v.findViewById(R.id.bookmarks_create_disclaimer);
        adView = (NativeExpressAdView) v.findViewById(R.id.adView);
        // loadAd reads adCard, disclaimerLabel and adView, so this call must stay after those
        // three lookups.
        this.loadAd();

        // Bookmarks
        if (bookmarks == null) {
            bookmarks = new ArrayList<Bookmark>();
        }

        // Recycler vew
        recyclerView = (RecyclerView) v.findViewById(R.id.bookmarks_recyclerview);
        // The adapter gets this list object itself, so updateBookmarks can change it in place and
        // row positions match the indexes BookmarkListenerAdapter uses.
        adapter = new BookmarkEditAdapter(bookmarks);
        adapter.listener = new BookmarkListenerAdapter();
        adapter.context = this.getActivity();
        layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.a(LinearLayoutManager.VERTICAL);
        layoutManager.u = true;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);

        // Bookmark label
        noBookmarkLabel = (TextView) v.findViewById(R.id.bookmarks_no_bookmark);
        // Visibility is chosen once from the list size: 0 bookmarks shows the label and 3 hides
        // it. updateBookmarks repeats the same check after later changes.
        if (bookmarks.size() > 0) {
            noBookmarkLabel.setVisibility(View.GONE);
        } else {
            noBookmarkLabel.setVisibility(View.VISIBLE);
        }

        // Button to create a new bookmark from the current GPS data
        gpsButton = (Button) v.findViewById(R.id.bookmarks_gps);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // canAddBookmark is checked before anything is created; when it refuses, only a
                // toast appears and no Bookmark object is made.
                if (!host.canAddBookmark()) {
                    host.showToast(getString(R.string.notif_too_many_bookmarks));
                } else {
                    Bookmark newBookmark = new Bookmark();
                    // Position comes from the last GPS values, while altitude and bearing come
                    // from the last sampled values, which the mock button also uses.
                    newBookmark.latitude = host.getSettings().getLastGpsLat();
                    newBookmark.longitude = host.getSettings().getLastGpsLon();
                    newBookmark.altitude = host.getSettings().getLastSampledAltitude();
                    newBookmark.bearing = host.getSettings().getLastSampledBearing();
                    host.showBookmarkEdit(newBookmark);
                }
            }
        });

        // Button to create a new bookmark from the current MOCK data
        mockButton = (Button) v.findViewById(R.id.bookmarks_mock);
        mockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (!host.canAddBookmark()) {
                    host.showToast(getString(R.string.notif_too_many_bookmarks));
                } else {
                    Bookmark newBookmark = new Bookmark();
                    newBookmark.latitude = host.getSettings().getLastMockLat();
                    newBookmark.longitude = host.getSettings().getLastMockLon();
                    newBookmark.altitude = host.getSettings().getLastSampledAltitude();
                    newBookmark.bearing = host.getSettings().getLastSampledBearing();
                    host.showBookmarkEdit(newBookmark);
                }
            }
        });

        host.updateTitle(getString(R.string.title_bookmarks));
        return v;
    }


    // Creates the fragment
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    // Creates the Menu
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // Clearing before super removes items a previous screen left in the shared menu, so this
        // screen shows none of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }


    // Replaces the bookmarks with the given new ones
    public void replaceBookmarks (ArrayList<Bookmark> newBookmarks) {
        // Builds a new list instead of changing the old one, so an adapter created earlier keeps
        // the old list; the next onCreateView gives the new one to its adapter. A null argument
        // throws on size().
        this.bookmarks = new ArrayList<Bookmark>();
        for (int i = 0; i < newBookmarks.size(); i++) {
            bookmarks.add(newBookmarks.get(i));
        }
    }

    // Updates the bookmarks with the given new ones
    public void updateBookmarks (ArrayList<Bookmark> newBookmarks) {
        // Needs onCreateView to have run, since the adapter and label are used below.
        // newBookmarks must not be this same list, because clear would empty it before the copy.
        bookmarks.clear();
        // Copies element by element into the existing list rather than replacing it, so the
        // adapter and the listener keep pointing at the same object.
        for (int i = 0; i < newBookmarks.size(); i++) {
            bookmarks.add(newBookmarks.get(i));
        }
        adapter.notifyDataSetChanged();
        if (bookmarks.size() > 0) {
            noBookmarkLabel.setVisibility(View.GONE);
        } else {
            noBookmarkLabel.setVisibility(View.VISIBLE);
        }
    }


    // Handles menu clicks
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    // Load the ad
    public void loadAd () {
        // On a first visit the ad card and its disclaimer are hidden and no request is made;
        // otherwise both are shown only when the layout has an ad view.
        if (host.getSettings().isFirstVisit()) {
            adCard.setVisibility(View.GONE);
            disclaimerLabel.setVisibility(View.GONE);
        } else {
            if (adView != null) {
                adCard.setVisibility(View.VISIBLE);
                disclaimerLabel.setVisibility(View.VISIBLE);
                // The request is loaded before the listener is attached; the listener logs a
                // select-content event with item id clickad and name and type bookmarksad through
                // host.logSelectContent.
                AdRequest adRequest = new AdRequest.Builder()
                        .a(AdRequest.DEVICE_ID_EMULATOR)
                        .a("B3EEABB8EE11C2BE770B684D95219ECB")
                        .a("C37583F7ABC141EBF8F7EE9AF5B2E289")
                        .a("CBF7549119AB3E28ABD407207F42CFBA")
                        .build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void d() {
                        Bundle param = new Bundle();
                        param.putString(FirebaseAnalytics.Param.ITEM_ID, "clickad");
                        param.putString(FirebaseAnalytics.Param.ITEM_NAME, "bookmarksad");
                        param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "bookmarksad");
                        host.logSelectContent(param);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.k();
    }

    @Override
    public void onResume () {
        super.onResume();
        // adView is assigned only in onCreateView, so this and the checks below cover a layout
        // without an ad view.
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (adView != null) {
            adView.c();
        }
    }



    /**
     * Positions index bookmarks, the list the adapter shows. Neither method changes that list; the
     * host receives the Bookmark object and acts on it.
     */
    public final class BookmarkListenerAdapter implements BookmarkEditListener {

        @Override
        public void onDelete(int position) {
            host.removeBookmark(bookmarks.get(position));
        }

        @Override
        public void onModify(int position) {
            host.showBookmarkEdit(bookmarks.get(position));
        }
    }

}
