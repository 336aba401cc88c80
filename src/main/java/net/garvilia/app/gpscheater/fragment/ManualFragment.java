/*
 * Edits one set of location values (latitude, longitude, height in two linked units, and bearing)
 * and saves it as the last manual location. Starting values come from the bookmark field when it
 * is set, or else from the saved manual values, with the -666 marker turned into 0 for position
 * and height. Each text field's watcher parses user typing into its matching double, and those
 * doubles, not the text, are what Select validates and saves, what the add button puts into a new
 * bookmark and what onViewStateRestored writes back. The GPS and mock buttons overwrite both the
 * doubles and the text from the host's settings.
 */
package net.garvilia.app.gpscheater.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;

import net.garvilia.app.gpscheater.NumberParser;
import net.garvilia.app.gpscheater.R;
import net.garvilia.app.gpscheater.bookmarks.Bookmark;

// This fragment allows the user to enter manual data or from a bookmark.
public final class ManualFragment extends BaseFragment {
    Menu menu = null;

    // Input
    EditText latitudeInput = null;
    EditText longitudeInput = null;
    EditText bearingInput = null;
    EditText heightInput = null;
    EditText heightYardsInput = null;
    Button selectButton = null;
    Button bookmarkButton = null;
    Button addButton = null;
    Button fromGpsButton = null;
    Button fromMockButton = null;


    // Data
    double latitude = 0;
    double longitude = 0;
    double height = 0;
    double heightYards = 0;
    double bearing = 0;
    /**
     * When this is set before onCreateView, its values seed the form instead of the saved manual
     * values; onViewStateRestored sets it back to null.
     */
    public Bookmark bookmark = null;

    // Ad
    View adCard = null;
    NativeExpressAdView adView = null;

    // Helper
    String errorMessage = "";

    // Formats the double with two decimals
    private static String formatTwoDecimals (final double num) {
        // A new DecimalFormat with the default locale is built on every call, so 3.14159 becomes
        // 3.14, 2 becomes 2.00, and the decimal separator follows the locale.
        DecimalFormat twoDigits = new DecimalFormat("0.00");
        return(twoDigits.format(num));
    }

    // Formats the double with six decimals
    private static String formatSixDecimals (final double num) {
        // The pattern always prints six digits: 2 becomes 2.000000 and 12.3456789 becomes
        // 12.345679.
        DecimalFormat sixDigits = new DecimalFormat("0.000000");
        return(sixDigits.format(num));
    }




    // Creates the view
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manual, container, false);

        // Ads
        adCard = v.findViewById(R.id.card_view_ads);
        adView = (NativeExpressAdView) v.findViewById(R.id.adView);
        // loadAd needs adCard and adView, so it follows their lookups; it runs before the input
        // fields exist and does not touch them.
        this.loadAd();

        // Collect data; -666 marks a missing value
        if (bookmark == null) {
            // Both branches follow the same rules: position and height fall back to 0, yards are
            // derived from height, and bearing is copied as read, without the -666 check.
            latitude = host.getSettings().getLastManualLat();
            if (latitude == -666.0) {
                latitude = 0;
            }
            longitude = host.getSettings().getLastManualLon();
            if (longitude == -666.0) {
                longitude = 0;
            }
            height = host.getSettings().getLastManualAltitude();
            if (height == -666.0) {
                height = 0;
                heightYards = 0;
            } else {
                // Yards are kept at height times 1.0936, so a height of 100 starts with 109.36
                // yards and both height fields agree.
                heightYards = height * 1.0936;
            }
            bearing = host.getSettings().getLastManualBearing();
        } else {
            latitude = bookmark.latitude;
            if (latitude == -666.0) {
                latitude = 0;
            }
            longitude = bookmark.longitude;
            if (longitude == -666.0) {
                longitude = 0;
            }
            height = bookmark.altitude;
            if (height == -666.0) {
                height = 0;
                heightYards = 0;
            } else {
                heightYards = height * 1.0936;
            }
            bearing = bookmark.bearing;
        }

        // Define buttons' listener
        fromGpsButton = (Button) v.findViewById(R.id.manual_fromgps_btn);
        // The listener reads latitudeInput and the other fields only when clicked, so it does not
        // matter that they are looked up further down in this method.
        fromGpsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Each double is set directly and then its text is updated, because a field's
                // watcher parses only while that field has focus.
                latitude = host.getSettings().getLastGpsLat();
                if (latitude == -666.0) {
                    latitude = 0;
                }
                latitudeInput.setText(formatSixDecimals(latitude));
                longitude = host.getSettings().getLastGpsLon();
                if (longitude == -666.0) {
                    longitude = 0;
                }
                longitudeInput.setText(formatSixDecimals(longitude));
                height = host.getSettings().getLastSampledAltitude();
                if (height == -666.0) {
                    height = 0;
                    heightYards = 0;
                } else {
                    heightYards = height * 1.0936;
                }
                heightInput.setText(formatTwoDecimals(height));
                heightYardsInput.setText(formatTwoDecimals(heightYards));
                bearing = host.getSettings().getLastSampledBearing();
                bearingInput.setText(formatSixDecimals(bearing));
            }
        });
        fromMockButton = (Button) v.findViewById(R.id.manual_frommock_btn);
        fromMockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Works like the GPS button, except that position comes from the last mock values.
                latitude = host.getSettings().getLastMockLat();
                if (latitude == -666.0) {
                    latitude = 0;
                }
                latitudeInput.setText(formatSixDecimals(latitude));
                longitude = host.getSettings().getLastMockLon();
                if (longitude == -666.0) {
                    longitude = 0;
                }
                longitudeInput.setText(formatSixDecimals(longitude));
                height = host.getSettings().getLastSampledAltitude();
                if (height == -666.0) {
                    height = 0;
                    heightYards = 0;
                } else {
                    heightYards = height * 1.0936;
                }
                heightInput.setText(formatTwoDecimals(height));
                heightYardsInput.setText(formatTwoDecimals(heightYards));
                bearing = host.getSettings().getLastSampledBearing();
                bearingInput.setText(formatSixDecimals(bearing));
            }
        });

        // Get input fields and change their listener
        latitudeInput = (EditText) v.findViewById(R.id.manual_latitude_edit);
        // The starting text is set before the watcher is attached, so this setText is not parsed
        // back into latitude.
        latitudeInput.setText(formatSixDecimals(latitude));
        latitudeInput.addTextChangedListener (new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // Only edits in the focused field are parsed, so text set by code, such as from
                // the GPS button or from the two height fields updating each other, does not feed
                // back into the doubles.
                if (getActivity().getCurrentFocus() == latitudeInput) {
                    try {
                        // When parsing throws, latitude keeps the last value that parsed.
                        latitude =  NumberParser.parseDouble(s.toString());
                    } catch (Exception e) {
                        //couldnt parse double
                    }
                }
            }
        });
        longitudeInput = (EditText) v.findViewById(R.id.manual_longitude_edit);
        longitudeInput.setText(formatSixDecimals(longitude));
        longitudeInput.addTextChangedListener (new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                if (getActivity().getCurrentFocus() == longitudeInput) {
                    try {
                        longitude =  NumberParser.parseDouble(s.toString());
                    } catch (Exception e) {
                        //couldnt parse double
                    }
                }
            }
        });
        heightInput = (EditText) v.findViewById(R.id.manual_height_edit);
        heightInput.setText(formatTwoDecimals(height));
        heightInput.addTextChangedListener (new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                if (getActivity().getCurrentFocus() == heightInput) {
                    try {
                        // Typing 50 here sets height to 50 and heightYards to 54.68, then writes
                        // 54.68 into the yards field. The yards watcher ignores that text because
                        // its field is not focused, which stops the two fields from updating each
                        // other without end.
                        height = NumberParser.parseDouble(s.toString());
                        heightYards = height * 1.0936;
                        heightYardsInput.setText(formatTwoDecimals(height * 1.0936));
                    } catch (Exception e) {
                        //couldnt parse double
                    }
                }
            }
        });
        heightYardsInput = (EditText) v.findViewById(R.id.manual_height_yards_edit);
        heightYardsInput.setText(formatTwoDecimals(heightYards));
        heightYardsInput.addTextChangedListener (new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                if (getActivity().getCurrentFocus() == heightYardsInput) {
                    try {
                        heightYards =  NumberParser.parseDouble(s.toString());
                        // The reverse direction: typing 100 yards gives height 100 / 1.0936, about
                        // 91.44, which is written into the height field.
                        height = heightYards / 1.0936;
                        heightInput.setText(formatTwoDecimals(heightYards / 1.0936));
                    } catch (Exception e) {
                        //couldnt parse double
                    }

                }
            }
        });
        bearingInput = (EditText) v.findViewById(R.id.manual_bearing_edit);
        bearingInput.setText(formatSixDecimals(bearing));
        bearingInput.addTextChangedListener (new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                if (getActivity().getCurrentFocus() == bearingInput) {
                    try {
                        bearing =  NumberParser.parseDouble(s.toString());
                    } catch (Exception e) {
                        //couldnt parse double
                    }
                }
            }
        });
        // Done on the keyboard in the bearing field runs the same checks and save as tapping
        // Select; other actions return false so default handling applies. selectButton is assigned
        // further down but is read only when the action fires.
        bearingInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    selectButton.callOnClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Get buttons
        selectButton = (Button) v.findViewById(R.id.manual_select_btn);
        bookmarkButton = (Button) v.findViewById(R.id.manual_bookmark_btn);
        addButton = (Button) v.findViewById(R.id.manual_add_btn);
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (final View v) {
                boolean allFine = true;
                // Checks run in order and stop at the first failure, so latitude 95 with longitude
                // 200 reports only the latitude error. Bounds are inclusive, so 90, -180 and 360
                // all pass, and height is not checked.
                if (latitude > 90.0 || latitude < -90.0) {
                    errorMessage = getString(R.string.toast_lat_wrong);
                    allFine = false;
                } else if (longitude > 180.0 || longitude < -180.0) {
                    errorMessage = getString(R.string.toast_lon_wrong);
                    allFine = false;
                } else if (bearing > 360.0 || bearing < 0.0) {
                    errorMessage = getString(R.string.toast_bearing_wrong);
                    allFine = false;
                } else {
                    allFine = true;
                }
                if (allFine == false) {
                    host.showToast(errorMessage);
                } else {
                    // Each value is set and then saved through the settings, and the activity's
                    // back action then leaves this screen.
                    host.getSettings().setLastManualLat(latitude);
                    host.getSettings().saveLastManualLat();
                    host.getSettings().setLastManualLon(longitude);
                    host.getSettings().saveLastManualLon();
                    host.getSettings().setLastManualAltitude(height);
                    host.getSettings().saveLastManualAltitude();
                    host.getSettings().setLastManualBearing(bearing);
                    host.getSettings().saveLastManualBearing();
                    getActivity().onBackPressed();
                }
            }
        });
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (final View v) {
                // Choosing a bookmark is left to the host.
                host.showBookmarkPick();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (final View v) {
                // The new bookmark takes the current doubles rather than reading the text fields,
                // and the host is given it to edit.
                if (!host.canAddBookmark()) {
                    host.showToast(getString(R.string.notif_too_many_bookmarks));
                } else {
                    Bookmark newBookmark = new Bookmark();
                    newBookmark.latitude = latitude;
                    newBookmark.longitude = longitude;
                    newBookmark.altitude = height;
                    newBookmark.bearing = bearing;
                    host.showBookmarkEdit(newBookmark);
                }
            }
        });

        host.updateTitle(getString(R.string.title_manual));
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
        // Clearing before super removes items left in the shared menu by the previous screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    // Handles menu clicks
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing while detached from an activity. Otherwise it hides the ad card on a first
     * visit; in other cases, when an ad view exists, it shows the card, loads a request and
     * attaches a listener that logs a select-content event with item id clickad and name and type
     * manualad.
     */
    public void loadAd () {
        if (this.getActivity() != null) {
            if (host.getSettings().isFirstVisit()) {
                adCard.setVisibility(View.GONE);
            } else {
                if (adView != null) {
                    adCard.setVisibility(View.VISIBLE);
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
                            param.putString(FirebaseAnalytics.Param.ITEM_NAME, "manualad");
                            param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "manualad");
                            host.logSelectContent(param);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.k();
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Writing the fields after super lets the values Select saves replace any text put back
        // from the saved state. Clearing bookmark afterwards makes later rebuilds read the app state.
        latitudeInput.setText(formatSixDecimals(latitude));
        longitudeInput.setText(formatSixDecimals(longitude));
        heightInput.setText(formatTwoDecimals(height));
        heightYardsInput.setText(formatTwoDecimals(heightYards));
        bearingInput.setText(formatSixDecimals(bearing));
        bookmark  = null;
    }

    @Override
    public void onResume () {
        super.onResume();
        // adView is set only in onCreateView, so these null checks cover a layout without an ad
        // view.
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

}
