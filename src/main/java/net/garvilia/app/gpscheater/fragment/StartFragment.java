/*
 * Builds the start screen from the host's GpsCheaterSettings: it restores the saved mode radio
 * button, saves each new choice, sends the three buttons to host screens, and shows the last GPS
 * and mock positions. The running or stopped status comes from GPSMockService.isRunning when the
 * view is created. After that, the host updates the screen through the public show and update
 * methods. Each of those methods checks its view fields, which stay null until onCreateView, so
 * calls made earlier do nothing. The ad card is hidden on a first visit; otherwise an ad is
 * requested, and the ad view is told of resume, pause and destroy.
 */
package net.garvilia.app.gpscheater.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.garvilia.app.gpscheater.GPSMockService;
import net.garvilia.app.gpscheater.GpsCheaterSettings;
import net.garvilia.app.gpscheater.R;

// The first screen: the service status, the last positions and the choice of the position to mock.
public final class StartFragment extends BaseFragment {

    // Radio buttons in the order of the modes GPSMockService reads: 0 manual, 1 GPS, 2 map, 3 last GPS, 4 last mock
    static final int[] MODE_IDS = {R.id.start_mode_manual, R.id.start_mode_gps, R.id.start_mode_map,
            R.id.start_mode_last_gps, R.id.start_mode_last_mock};

    /**
     * Assigned in onCreateView; the show and update methods test these for null so they are safe
     * to call before the view exists.
     */
    TextView statusLabel = null;
    TextView statusDetailLabel = null;
    TextView mockProblemLabel = null;
    TextView lastGpsValue = null;
    TextView lastMockValue = null;
    View adCard = null;
    NativeExpressAdView adView = null;

    /**
     * Uses six decimals and a US symbol set, so the separator is always a dot and the comma only
     * divides the two values. For example, 48.1 and 11.58 give "48.100000,11.580000"; a German
     * locale would otherwise give "48,100000".
     */
    private static String formatPosition(double lat, double lon) {
        // -666 marks a position never recorded
        if (lat == -666 || lon == -666) {
            return null;
        }
        DecimalFormat sixDigits = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
        return sixDigits.format(lat) + "," + sixDigits.format(lon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_start, container, false);

        adCard = v.findViewById(R.id.card_view_ads);
        adView = (NativeExpressAdView) v.findViewById(R.id.adView);
        statusLabel = (TextView) v.findViewById(R.id.start_status);
        statusDetailLabel = (TextView) v.findViewById(R.id.start_status_detail);
        mockProblemLabel = (TextView) v.findViewById(R.id.start_mock_problem);
        lastGpsValue = (TextView) v.findViewById(R.id.start_last_gps_value);
        lastMockValue = (TextView) v.findViewById(R.id.start_last_mock_value);

        final GpsCheaterSettings settings = host.getSettings();
        RadioGroup modeGroup = (RadioGroup) v.findViewById(R.id.start_mode_group);
        int mode = settings.getLastMode();
        // A saved mode outside 0 to 4 leaves no button checked.
        if (mode >= 0 && mode < MODE_IDS.length) {
            // Checked before the listener is attached, so restoring the saved mode does not write
            // it back.
            modeGroup.check(MODE_IDS[mode]);
        }
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The index of the checked id is the mode that gets stored; the map button, for
                // example, saves 2.
                for (int i = 0; i < MODE_IDS.length; i++) {
                    if (MODE_IDS[i] == checkedId) {
                        settings.setLastMode(i);
                        settings.saveLastMode();
                    }
                }
            }
        });

        v.findViewById(R.id.start_manual_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                host.showManualEdit();
            }
        });
        v.findViewById(R.id.start_map_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                host.showMapEdit();
            }
        });
        v.findViewById(R.id.start_bookmarks_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                host.showBookmarks();
            }
        });

        // These calls come after the findViewById assignments, because each of them does nothing
        // while its fields are null.
        setupAds();
        updateLastGpsValue();
        updateLastMockValue();
        updateMockProblem();
        // Sets the initial status only; later changes arrive through the show methods.
        if (GPSMockService.isRunning) {
            showGreenStatus();
        } else {
            showRedStatus();
        }
        host.updateTitle(getString(R.string.app_name));
        return v;
    }

    /**
     * Also clears the detail text, so a detail method has to be called after the coloured status,
     * or its text is wiped.
     */
    private void showStatus(int textId, int color) {
        if (statusLabel != null) {
            statusLabel.setText(getString(textId));
            statusLabel.setTextColor(color);
            statusDetailLabel.setText("");
        }
    }

    public void showRedStatus() {
        showStatus(R.string.status_stopped, Color.RED);
    }

    public void showYellowStatus() {
        showStatus(R.string.status_waiting, Color.rgb(0xC0, 0x90, 0x00));
    }

    public void showGreenStatus() {
        showStatus(R.string.status_running, Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void showLastGpsModeStatus() {
        if (statusDetailLabel != null) {
            statusDetailLabel.setText(getString(R.string.status_gps_fix));
        }
    }

    public void showLastMockModeStatus() {
        if (statusDetailLabel != null) {
            statusDetailLabel.setText(getString(R.string.status_mocking));
        }
    }

    public void showMockForbidden() {
        if (statusDetailLabel != null) {
            statusDetailLabel.setText(getString(R.string.status_mock_forbidden));
        }
    }

    public void updateMockProblem() {
        if (mockProblemLabel != null) {
            // The problem notice is visible only when the permission provider value is 2 and
            // hidden for every other value.
            mockProblemLabel.setVisibility(host.getSettings().getPermissionProvider() == 2 ? View.VISIBLE : View.GONE);
        }
    }

    public void updateLastGpsValue() {
        if (lastGpsValue != null) {
            String text = formatPosition(host.getSettings().getLastGpsLat(), host.getSettings().getLastGpsLon());
            // formatPosition returns null for a position that was never recorded, and then the
            // none_yet text is shown.
            lastGpsValue.setText(text != null ? text : getString(R.string.none_yet));
        }
    }

    public void updateLastMockValue() {
        if (lastMockValue != null) {
            String text = formatPosition(host.getSettings().getLastMockLat(), host.getSettings().getLastMockLon());
            lastMockValue.setText(text != null ? text : getString(R.string.none_yet));
        }
    }

    public void setupAds() {
        if (adCard == null) {
            return;
        }
        // On a first visit the card is hidden and no ad is requested at all.
        if (host.getSettings().isFirstVisit()) {
            adCard.setVisibility(View.GONE);
        } else if (adView != null) {
            adCard.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .a(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            adView.loadAd(adRequest);
            // The listener's callback sends a select_content event through the host, with item id
            // "clickad" and item name and content type "startad".
            adView.setAdListener(new AdListener() {
                @Override
                public void d() {
                    Bundle param = new Bundle();
                    param.putString(FirebaseAnalytics.Param.ITEM_ID, "clickad");
                    param.putString(FirebaseAnalytics.Param.ITEM_NAME, "startad");
                    param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "startad");
                    host.logSelectContent(param);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded only when the layout supplied an ad view.
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.c();
        }
    }
}
