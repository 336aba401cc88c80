package net.garvilia.app.gpscheater.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.internal.q;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import net.garvilia.app.gpscheater.R;
import net.garvilia.app.gpscheater.bookmarks.Bookmark;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * MapFragment: Displays a google map and allows the user to pick
 * coordinates on it, to select them as location to fake or to store
 * them as a bookmark.
 */
public final class MapFragment extends BaseFragment implements com.google.android.gms.maps.e
{
    // Last camera position, if null none.
    static CameraPosition lastCameraPosition = null;


    /** Coordinates **/
    double latitude;
    double longitude;


    /** menu fields **/
    Menu menu = null;


    /* The map-view */
    MapView mapView = null;
    com.google.android.gms.maps.c map = null;


    /* The set marker */
    com.google.android.gms.maps.model.f marker = null;


    /* The last gps value fetched using google map */
    TextView lastGpsValue = null;


    /* The select and bookmark buttons */
    Button selectButton = null;
    Button bookmarkButton = null;
    Button addButton = null;


    /* Optional bookmark to display */
    public Bookmark bookmark = null;


    /**
     * Six fixed decimals, so 48.1 is shown as "48.100000" and a value is cut to about 0.1 m.
     */
    private static String formatCoordinate(double coord)
    {
        return new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(coord);
    }


    /**
     * Coordinates come from the bookmark field when it is set, otherwise from the settings. The
     * map is requested, and the last valid pair is shown as text. Until a pick is confirmed, the
     * chosen coordinates live only in latitude and longitude.
     */
    @Override
    public final View a( final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState)
    {
        // The view
        View view = inflater.inflate(R.layout.fragment_map, container, false);


        // -- init fields and load stored map coordinates ---


        // If there is a bookmark, load coords from it, otherwise load from settings
        if (bookmark == null)
        {
            // -666.0 on either axis means no location was stored. Real latitudes stay within ±90
            // and longitudes within ±180, so the marker value cannot collide with a real position.
            latitude = host.getSettings().getLastMapLat();
            longitude = host.getSettings().getLastMapLon();
        }
        else
        {
            // A bookmark handed in before the view is built takes precedence over the stored
            // settings.
            latitude = bookmark.latitude;
            longitude = bookmark.longitude;
            // Used once: later rebuilds read the settings again.
            bookmark = null;
        }


        selectButton = (Button) view.findViewById(R.id.map_select_btn);
        bookmarkButton = (Button) view.findViewById(R.id.map_bookmark_btn);
        addButton = (Button) view.findViewById(R.id.map_add_btn);


        // -- init event handlers ---


        // Select-button: The user confirms the location found on map.
        selectButton.setOnClickListener(new View.OnClickListener()
        {
            // Confirms only a real pair. If either axis still holds -666.0, the click does nothing
            // and the screen stays open.
            @Override
            public void onClick(View view)
            {
                // If valid coordinates are found...
                if (latitude != -666.0 && longitude != -666.0)
                {
                    // Store latest coordinates in settings
                    host.getSettings().setLastMapLat(latitude);
                    // Both values are set and then saved before leaving, so the previous screen
                    // reads the new pair.
                    host.getSettings().setLastMapLon(longitude);
                    host.getSettings().saveLastMapLat();
                    host.getSettings().saveLastMapLon();


                    // Go back to the previous screen
                    g().onBackPressed();
                }

            }
        });


        // Bookmark-button: Open bookmark view
        bookmarkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) { host.showBookmarkPick(); }
        });


        // Add-button: Add raw coordinates as new bookmark.
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // If too many boookmarks, inform user that deletion is necessary
                if (!host.canAddBookmark())
                {
                    // The limit is checked before the coordinates, so at the limit nothing is
                    // stored, even for a valid pick.
                    host.showToast(a(R.string.notif_too_many_bookmarks));
                }

                // Otherwise check that coordinates has been found,
                // and if so, store them in settings.
                else if (latitude != -666.0 && longitude != -666.0)
                {
                    // Store latest coordinates in settings
                    host.getSettings().setLastMapLat(latitude);
                    // Adding a bookmark also makes the pick the current location in the settings.
                    host.getSettings().setLastMapLon(longitude);
                    host.getSettings().saveLastMapLat();
                    host.getSettings().saveLastMapLon();


                    // Create bookmark object from coordinates
                    Bookmark b = new Bookmark();
                    b.latitude = latitude;
                    b.longitude = longitude;
                    // A point picked on the map carries no altitude or accuracy, so both are zero.
                    b.altitude = 0.0;
                    b.accuracy = 0.0;


                    // Hand the bookmark over to the activity
                    host.showBookmarkEdit(b);
                }

            }
        });


        // -- init map view ---


        mapView = (MapView) view.findViewById(R.id.gmapview);


        // Call lifecycle calls on the _internal_ map view this thing
        // seems to be hiding from us :)
        com.google.android.gms.a.b lifecycleHelper = mapView.a;
        // Must run before the check below. The check reads mapView.a.a, which this call is
        // expected to fill in.
        lifecycleHelper.a(savedInstanceState, new com.google.android.gms.a.b$2(lifecycleHelper, savedInstanceState));




        // No map delegate: show the play services error message (and a button to resolve it)
        if (mapView.a.a == null)
        {
            // Only reached when mapView.a.a is still null. The text and the button title both come
            // from the status code read here.
            com.google.android.gms.common.GoogleApiAvailability googleApiAvailability = com.google.android.gms.common.GoogleApiAvailability.a();
            Context context = mapView.getContext();
            int playServicesStatus = googleApiAvailability.a(context);
            String text = q.c(context, playServicesStatus);
            String title = q.e(context, playServicesStatus);
            LinearLayout linearLayout = new LinearLayout(mapView.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mapView.addView(linearLayout);
            TextView textView = new TextView(mapView.getContext());
            textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(text);
            linearLayout.addView(textView);
            Intent intent = googleApiAvailability.a(context, playServicesStatus, null);
            // A resolve button is added only when an intent exists for this status. Otherwise only
            // the message is shown.
            if (intent != null)
            {
                Button button = new Button(context);
                button.setId(android.R.id.button1);
                button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                button.setText(title);
                linearLayout.addView(button);
                button.setOnClickListener(new com.google.android.gms.a.b$3(context, intent));
            }
        }




        // Request the map, or queue the request until the map delegate exists
        com.google.android.gms.common.internal.c.b("getMapAsync() must be called on the main thread");
        MapView.b mapHelper = mapView.a;




        // Hands this fragment over at once when mapHelper.a exists. Otherwise it is queued in
        // mapHelper.e, so the request survives a late mapView.a.a.
        if (mapHelper.a != null)
        {
            mapHelper.a.a(this);
        }
        else
        {
            mapHelper.e.add(this);
        }

        // -- update map with last known values from storage ---

        // Get gpsvalue
        lastGpsValue = (TextView) view.findViewById(R.id.map_last_gps_value);


        // If coordinates has been set... (will otherwise be their default
        // "impossible" GPS value -666.0) ...display and update text fields.
        if (latitude != -666.0 && longitude != -666.0)
        {
            // With no stored pair the text field keeps its layout default.
            lastGpsValue.setText(
                    MapFragment.formatCoordinate(latitude) +
                    "," + MapFragment.formatCoordinate(longitude));
        }



        // The title is set on every view build, so returning to this screen restores it.
        host.updateTitle(a(R.string.title_map));
        return view;

    }











    @Override
    public final void a(Menu menu, MenuInflater inflater)
    {
        // Clears entries left by other screens before the parent adds its own.
        menu.clear();
        super.a(menu, inflater);
        this.menu = menu;
    }


    /**
     * Receives the map. Marker, camera and click handling are set up only when fine or coarse
     * location is granted. The first UI setting is applied either way.
     */
    @Override
    public final void a(com.google.android.gms.maps.c googleMap)
    {
        // Store map
        this.map = googleMap;


        // Initialize the maps library
        try {
            // A failure here is only logged, and setup goes on with the map already stored.
            com.google.android.gms.maps.d.a(g());
        } catch(Exception e)
        {
            e.printStackTrace();
        }


        // Enable a UI setting of the map
        com.google.android.gms.maps.f uiSettings = map.b();


        try
        {
            uiSettings.a.c(true);
        }
        catch (RemoteException e)
        {
            // Remote failures in every map call are rethrown unchecked rather than ignored.
            throw new com.google.android.gms.maps.model.k(e);
        }


        // If not access to fine/coarse location, inform the user,
        // otherwise set up the map.
        if (android.support.v4.b.a.a(g(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
            android.support.v4.b.a.a(g(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Without either location permission, no marker, camera move or click listener is
            // installed, so nothing can be picked on the map.
            host.showToast(a(R.string.toast_no_permission));
        }

        // We apparently have permission (let me stress, the apparently part :)!)...
        else
        {

            // If coordinates are found, set the initial map marker and camera position
            if (latitude != -666.0 && longitude != -666.0)
            {

                    // If marker is set, remove..
                    if (marker != null) marker.a();

                    // Set marker on map.
                    marker = this.map.a(new com.google.android.gms.maps.model.g().a
                            (new LatLng(latitude,longitude)));


                // Move camera to position
                    if (map != null)
                    {
                        // Zoom 10 with the other two camera fields at 0, centred on the stored
                        // pair.
                        CameraPosition.a builder = new CameraPosition.a();
                        builder.a = new LatLng(latitude, longitude);
                        builder.b = 10.0f;
                        builder.d = 0.0f;
                        builder.c = 0.0f;
                        CameraPosition position = builder.a();


                        com.google.android.gms.maps.a cameraUpdate = com.google.android.gms.maps.b.a(position);
                        try
                        {
                            map.a.b(cameraUpdate.a);
                        }
                        catch (RemoteException e)
                        {
                            throw new com.google.android.gms.maps.model.k(e);
                        }

                        // Stored so the block below applies this same position again.
                        lastCameraPosition = position;
                    }
            }

            // Enable another UI setting of the map
            com.google.android.gms.maps.f uiSettings2 = this.map.b();
            try
            {
                uiSettings2.a.a(true);
            }
            catch (RemoteException e)
            {
                throw new com.google.android.gms.maps.model.k(e);
            }


            // Enable a map feature (needs the location permission)
            try
            {
                this.map.a.c(true);
            }
            catch (RemoteException e)
            {
                throw new com.google.android.gms.maps.model.k(e);
            }


            // Set last known camera position (on map)
            if (lastCameraPosition != null)
            {
                // When the stored pair exists, this is the position set just above. Otherwise it
                // is the one kept from an earlier map in this process, since the field is static.
                com.google.android.gms.maps.a lastCameraUpdate = com.google.android.gms.maps.b.a(lastCameraPosition);
                try
                {
                    map.a.a(lastCameraUpdate.a);
                }
                catch (RemoteException e)
                {
                    throw new com.google.android.gms.maps.model.k(e);
                }
            }


            // Apply a good old fashion click listener
            com.google.android.gms.maps.c.a clickListener = new com.google.android.gms.maps.c.a()
            {
                @Override
                public void a(LatLng point)
                {
                    // The old marker is removed first, so at most one marker shows at a time.
                    Log.d("xxx", "yyy");

                    // If marker found, remove it!
                    if (marker != null) marker.a();

                    // Set marker on map
                    marker = map.a(new com.google.android.gms.maps.model.g().a(point));

                    // Update text
                    lastGpsValue.setText(
                            MapFragment.formatCoordinate(point.b) +
                            "," + MapFragment.formatCoordinate(point.c));

                    // And update current Latitude/Longitude
                    latitude = point.b;
                    // Only the in-memory pair changes here. Select or Add must be pressed to
                    // persist it.
                    longitude = point.c;
                }
            };

            try
            {
                this.map.a.a(new com.google.android.gms.maps.c$1(clickListener));
            }
            catch (RemoteException e)
            {
                throw new com.google.android.gms.maps.model.k(e);
            }



        }
    }


    @Override
    public final boolean a(MenuItem item)
    {
        return super.a(item);
    }


    @Override
    public final void c(Bundle savedInstanceState)
    {
        super.c(savedInstanceState);
        k();
    }



    @Override
    public final void onLowMemory()
    {
        super.onLowMemory();
        if (mapView != null)
        {
            com.google.android.gms.a.b lifecycleHelper = mapView.a;
            if (lifecycleHelper.a != null)
            {
                lifecycleHelper.a.d();
            }
        }
    }


    @Override
    public final void q()
    {
        if (mapView != null)
        {
            com.google.android.gms.a.b lifecycleHelper = mapView.a;
            lifecycleHelper.a(null, new com.google.android.gms.a.b$4(lifecycleHelper));
        }

        super.q();
    }


    @Override
    public final void r()
    {

        if (mapView != null)
        {

            // Keeps the current camera position in the static field before the map is told to
            // pause, so a new fragment can restore it.
            if (map != null) lastCameraPosition = map.a();

            com.google.android.gms.a.b lifecycleHelper = mapView.a;
            if (lifecycleHelper.a != null)
            {
                lifecycleHelper.a.b();
            }
            else
            {
                lifecycleHelper.a(5);
            }
        }




        super.r();
    }


    @Override
    public final void s()
    {
        super.s();

        if (mapView != null)
        {

            // Same as above, after the parent call, so the position is kept even when this path
            // runs without the other.
            if (map != null) lastCameraPosition = map.a();

            com.google.android.gms.a.b lifecycleHelper = mapView.a;
            if (lifecycleHelper.a != null)
            {
                lifecycleHelper.a.c();
            }
            else
            {
                lifecycleHelper.a(1);
            }
        }
    }

}
