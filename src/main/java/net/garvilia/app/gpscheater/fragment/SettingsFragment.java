/*
 * Edits the service, motion and d-pad settings on a screen whose widgets are filled from
 * host.getSettings() in onCreateView. Each widget's listener copies changes into a matching field,
 * and the stored settings stay untouched until the user saves. The save button validates those
 * fields, copies them back with saveToSettings, persists them and navigates back. The
 * reload-defaults button resets and persists the settings, then reloadFromSettings pushes them
 * into both widgets and fields. The meter and yard step editors update each other, and the ad card
 * and disclaimer are shown or hidden by refreshAdVisibility according to the first-visit flag.
 */
package net.garvilia.app.gpscheater.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.DecimalFormat;

import net.garvilia.app.gpscheater.NumberParser;
import net.garvilia.app.gpscheater.R;

/**
 * Settings screen for the service, motion and d-pad settings
 */
public final class SettingsFragment extends BaseFragment {

    /**
     * Holds the menu passed to onCreateOptionsMenu, stored after it has been cleared.
     */
    Menu menu = null;

    Button reloadDefaultsButton = null;
    Button saveAllButton = null;

    EditText refreshEdit = null;
    CheckBox waitFixCheck = null;
    CheckBox waitFixOverrideCheck = null;
    EditText stepEdit = null;
    EditText stepYardsEdit = null;
    EditText stillUpdateEdit = null;
    TextView randomnessStepTitle = null;
    SeekBar randomnessStepSeek = null;
    TextView randomnessStillTitle = null;
    SeekBar randomnessStillSeek = null;
    CheckBox dpadCheck = null;
    CheckBox dpadModeCheck = null;
    CheckBox dpadContinuousCheck = null;

    NativeExpressAdView adView = null;
    View adCard = null;
    TextView disclaimerText = null;

    /**
     * These are working copies of each setting, written by the widget listeners and read by the
     * save button's checks and by saveToSettings. They are seeded from the host settings both in
     * onCreateView and in reloadFromSettings, so a discarded screen leaves the stored settings
     * unchanged.
     */
    int refreshSeconds;
    boolean waitFix;
    boolean waitFixOverride;
    double stepMeters;
    /**
     * Tracks the yard editor for the two-way conversion, but only stepMeters is handed to the
     * settings by saveToSettings.
     */
    double stepYards;
    int stillUpdateSeconds;
    int randomnessStep;
    int randomnessStill;
    boolean dpad;
    boolean dpadMode;
    boolean dpadContinuous;

    /**
     * Holds the message of the check that failed when the save button is pressed, and is then
     * shown as a toast.
     */
    String toastMessage = "";

    /**
     * Format a step with two decimals,
     * examples:
     * 1.0 -> 1.00
     * 1.2 -> 1.20
     * 1.23 -> 1.23
     * 1.234 -> 1.23
     * @param step the step to format
     * @return the step as formated String
     */
    private static String formatStep(double step) {
        // The pattern always yields two decimals, padding with zeros or rounding, so 2.1872 yards
        // becomes "2.19".
        return new DecimalFormat("0.00").format(step);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        adView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        adCard = rootView.findViewById(R.id.card_view_ads);
        disclaimerText = (TextView) rootView.findViewById(R.id.settings_various_disclaimer);
        // Called only after the three ad views are looked up, because it dereferences adCard and
        // disclaimerText directly.
        refreshAdVisibility();

        reloadDefaultsButton = (Button) rootView.findViewById(R.id.settings_reload_defaults_btn);
        reloadDefaultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the settings to their defaults
                host.getSettings().resetSettings();
                // then save the default ones
                host.getSettings().saveSettings();
                // load settings and layout
                reloadFromSettings();
            }
        });

        saveAllButton = (Button) rootView.findViewById(R.id.settings_saveall_btn);
        saveAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If we are valid just close the window
                boolean isValid = true;
                // The checks stop at the first failure, so a refresh of 10 with a step of 0
                // reports only toast_refresh. A refresh of 25, a still update of 0 and any
                // positive step pass.
                if(refreshSeconds < 25) {
                    toastMessage = getString(R.string.toast_refresh);
                    isValid = false;
                }
                else if(stillUpdateSeconds < 0) {
                    toastMessage = getString(R.string.toast_refresh_still);
                    isValid = false;
                }
                else if(stepMeters <= 0) {
                    toastMessage = getString(R.string.toast_step);
                    isValid = false;
                }

                // On failure nothing is written, and the screen stays open with the user's edits
                // intact.
                if(isValid) {
                    // Copy all settings over to main settings
                    saveToSettings();
                    host.getSettings().saveSettings();
                    getActivity().onBackPressed();
                } else {
                    host.showToast(toastMessage);
                }
            }
        });

        refreshEdit = (EditText) rootView.findViewById(R.id.service_refresh_edit);
        // The text is set before the watcher is added, so filling the field does not run the
        // watcher; the field is assigned explicitly on the next line instead.
        refreshEdit.setText(Integer.toString(host.getSettings().getRefreshInterval()));
        refreshSeconds = host.getSettings().getRefreshInterval();
        refreshEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only update while the field has focus
                if(getActivity().getCurrentFocus() == refreshEdit) {
                    try {
                        // Text that does not parse, such as an emptied field, is ignored and the
                        // previous value stays. Clearing the field and saving therefore keeps the
                        // last valid number.
                        refreshSeconds = Integer.valueOf(s.toString());
                    } catch(Exception e) {
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        waitFixCheck = (CheckBox) rootView.findViewById(R.id.service_waitfix_check);
        waitFixCheck.setChecked(host.getSettings().isWaitForGps());
        waitFix = host.getSettings().isWaitForGps();
        waitFixCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                waitFix = isChecked;
            }
        });

        waitFixOverrideCheck = (CheckBox) rootView.findViewById(R.id.service_waitfix_override_check);
        waitFixOverrideCheck.setChecked(host.getSettings().isOverrideFromGps());
        waitFixOverride = host.getSettings().isOverrideFromGps();
        waitFixOverrideCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                waitFixOverride = isChecked;
            }
        });

        stepEdit = (EditText) rootView.findViewById(R.id.motion_step_edit);
        stepEdit.setText(formatStep(host.getSettings().getStep()));
        stepMeters = host.getSettings().getStep();
        stepEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only update while the field has focus
                if(getActivity().getCurrentFocus() == stepEdit) {
                    try {
                        // NumberParser is used here rather than Double.valueOf, and any exception
                        // it throws leaves both step fields unchanged.
                        double meter = NumberParser.parseDouble(s.toString());
                        stepMeters = meter;
                        // Meters are converted at 1.0936 yards each, so 2 m gives 2.1872 yards,
                        // shown as "2.19".
                        double yards = meter * 1.0936;
                        stepYards = yards;
                        // This setText fires the yard editor's watcher, but that editor lacks
                        // focus, so the watcher returns without writing back. This keeps the two
                        // editors from updating each other in a loop.
                        stepYardsEdit.setText(formatStep(yards));
                    } catch(Exception e) {
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The meter watcher above refers to this editor before it is assigned. That watcher only
        // acts on focused user edits, which happen after onCreateView has returned.
        stepYardsEdit = (EditText) rootView.findViewById(R.id.motion_step_yards_edit);
        stepYardsEdit.setText(formatStep(host.getSettings().getStep() * 1.0936));
        stepYards = host.getSettings().getStep() * 1.0936;
        stepYardsEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only update while the field has focus
                if (getActivity().getCurrentFocus() == stepYardsEdit) {
                    try {
                        double yards = NumberParser.parseDouble(s.toString());
                        stepYards = yards;
                        // The reverse conversion divides by the same factor, so 3 yards gives
                        // 2.7432 m, shown as "2.74". stepMeters keeps the unrounded value.
                        double meter = yards / 1.0936;
                        stepMeters = meter;
                        stepEdit.setText(formatStep(meter));
                    } catch (Exception e) {
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        stillUpdateEdit = (EditText) rootView.findViewById(R.id.motion_still_update_edit);
        stillUpdateEdit.setText(Integer.toString(host.getSettings().getStillUpdate()));
        stillUpdateSeconds = host.getSettings().getStillUpdate();
        stillUpdateEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only update while the field has focus
                if(getActivity().getCurrentFocus() == stillUpdateEdit) {
                    try {
                        // A negative entry such as "-5" parses and is stored here; it is rejected
                        // only when saving.
                        stillUpdateSeconds = Integer.valueOf(s.toString());
                    } catch(Exception e) {
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        randomnessStepTitle = (TextView) rootView.findViewById(R.id.motion_step_randomness_title);
        randomnessStepSeek = (SeekBar) rootView.findViewById(R.id.motion_step_randomness_seek);
        // The progress is set before the listener exists, so the title is written explicitly two
        // lines below with the same percentage text the listener uses.
        randomnessStepSeek.setProgress(host.getSettings().getRandomness());
        randomnessStep = host.getSettings().getRandomness();
        randomnessStepTitle.setText(getString(R.string.card_motion_randomness_step) + " (" + randomnessStep + "%)");
        randomnessStepSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for user drags and also for setProgress in reloadFromSettings, keeping
                // the field and the title in step either way.
                randomnessStep = progress;
                randomnessStepTitle.setText(getString(R.string.card_motion_randomness_step) + " (" + randomnessStep + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        randomnessStillTitle = (TextView) rootView.findViewById(R.id.motion_step_randomness_still_title);
        randomnessStillSeek = (SeekBar) rootView.findViewById(R.id.motion_step_randomness_still_seek);
        randomnessStillSeek.setProgress(host.getSettings().getStillRandomness());
        randomnessStill = host.getSettings().getStillRandomness();
        randomnessStillTitle.setText(getString(R.string.card_motion_randomness_still) + " (" + randomnessStill + "%)");
        randomnessStillSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                randomnessStill = progress;
                randomnessStillTitle.setText(getString(R.string.card_motion_randomness_still) + " (" + randomnessStill + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dpadCheck = (CheckBox) rootView.findViewById(R.id.various_dpad_check);
        dpadCheck.setChecked(host.getSettings().isDPadEnabled());
        dpad = host.getSettings().isDPadEnabled();
        dpadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dpad = isChecked;
            }
        });

        dpadModeCheck = (CheckBox) rootView.findViewById(R.id.various_dpad_mode_check);
        dpadModeCheck.setChecked(host.getSettings().isDPadMode());
        dpadMode = host.getSettings().isDPadMode();
        dpadModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dpadMode = isChecked;
            }
        });

        dpadContinuousCheck = (CheckBox) rootView.findViewById(R.id.various_dpad_continous_check);
        dpadContinuousCheck.setChecked(host.getSettings().isDPadContinuous());
        dpadContinuous = host.getSettings().isDPadContinuous();
        dpadContinuousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dpadContinuous = isChecked;
            }
        });

        // The screen title is set once, when the view is created.
        host.updateTitle(getString(R.string.title_settings));
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        // Only delegates to the superclass.
        super.a(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before the superclass call, so items left by earlier screens are not
        // shown here.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    @Override
    public boolean a(MenuItem item) {
        return super.a(item);
    }

    /**
     * Checks if ad views should be displayed and do so
     */
    public void refreshAdVisibility() {
        // Skipped while detached, since the host settings and views are reached through the
        // attached activity.
        if(getActivity() != null) {
            // If ads are disabled we show no ads and no disclaimer
            if(host.getSettings().isFirstVisit()) {
                adCard.setVisibility(View.GONE);
                disclaimerText.setVisibility(View.GONE);
            } else {
                // If the layout has no adView, the card and disclaimer keep whatever visibility
                // the layout gives them.
                if(adView != null) {
                    adCard.setVisibility(View.VISIBLE);
                    disclaimerText.setVisibility(View.VISIBLE);
                    // Test devices
                    AdRequest adRequest = new AdRequest.Builder()
                            .a(AdRequest.DEVICE_ID_EMULATOR)
                            .a("B3EEABB8EE11C2BE770B684D95219ECB")
                            .a("C310FE0D17E8D1089DA4689CA07B0449")
                            .a("CBE88C6334CFA4DCA0FE7C9002071E75")
                            .build();
                    // Each call to refreshAdVisibility in the non-first-visit case issues a new
                    // request.
                    adView.loadAd(adRequest);

                    // The listener is attached after loadAd. Its d callback sends a bundle with
                    // fixed item id, name and content type through host.logSelectContent.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void d() {
                            Bundle params = new Bundle();
                            params.putString("item_id", "clickad");
                            params.putString("item_name", "settingsad");
                            params.putString("content_type", "settingsad");
                            host.logSelectContent(params);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Calls k only after the superclass has handled the bundle.
        k();
    }

    @Override
    public void q() {
        super.q();
        // q, r and s each run the superclass step first and then forward to the ad view only when
        // it was found in the layout.
        if(adView != null) {
            adView.a();
        }
    }

    @Override
    public void r() {
        super.r();
        if(adView != null) {
            adView.b();
        }
    }

    @Override
    public void s() {
        super.s();
        if(adView != null) {
            adView.c();
        }
    }

    /**
     * Load all settings from host and update view
     */
    protected void reloadFromSettings() {
        // Does nothing when detached, as the settings are read through the host.
        if (getActivity() != null) {
            refreshEdit.setText(Integer.toString(host.getSettings().getRefreshInterval()));
            refreshSeconds = host.getSettings().getRefreshInterval();

            // setChecked may run the checkbox listeners, which write the same value the next line
            // assigns.
            waitFixCheck.setChecked(host.getSettings().isWaitForGps());
            waitFix = host.getSettings().isWaitForGps();
            waitFixOverrideCheck.setChecked(host.getSettings().isOverrideFromGps());
            waitFixOverride = host.getSettings().isOverrideFromGps();

            // If this editor has focus, setText runs its watcher, which rewrites stepMeters,
            // stepYards and the yard editor from the rounded text. The assignments that follow
            // restore the unrounded stored step, so their order after each setText matters.
            stepEdit.setText(formatStep(host.getSettings().getStep()));
            stepMeters = host.getSettings().getStep();
            stepYardsEdit.setText(formatStep(host.getSettings().getStep() * 1.0936));
            stepYards = host.getSettings().getStep() * 1.0936;
            stillUpdateEdit.setText(Integer.toString(host.getSettings().getStillUpdate()));
            stillUpdateSeconds = host.getSettings().getStillUpdate();
            // setProgress may run the seek bar listener, which updates the field and the title;
            // the explicit assignment still makes the stored value the one kept.
            randomnessStepSeek.setProgress(host.getSettings().getRandomness());
            randomnessStep = host.getSettings().getRandomness();
            randomnessStillSeek.setProgress(host.getSettings().getStillRandomness());
            randomnessStill = host.getSettings().getStillRandomness();

            dpadCheck.setChecked(host.getSettings().isDPadEnabled());
            dpad = host.getSettings().isDPadEnabled();
            dpadModeCheck.setChecked(host.getSettings().isDPadMode());
            dpadMode = host.getSettings().isDPadMode();
            dpadContinuousCheck.setChecked(host.getSettings().isDPadContinuous());
            dpadContinuous = host.getSettings().isDPadContinuous();

            // The titles are rewritten here because setProgress does not call the listener when
            // the progress is unchanged, and the titles would otherwise keep stale text.
            randomnessStepTitle.setText(getString(R.string.card_motion_randomness_step) + " (" + randomnessStep + "%)");
            randomnessStillTitle.setText(getString(R.string.card_motion_randomness_still) + " (" + randomnessStill + "%)");
        }
    }

    /**
     * Override all current settings and save
     */
    protected void saveToSettings() {
        // Writes nothing when detached, and persisting is left to the caller's later saveSettings
        // call.
        if (getActivity() != null) {
            host.getSettings().setRefreshInterval(refreshSeconds);
            host.getSettings().setWaitForGps(waitFix);
            host.getSettings().setOverrideFromGps(waitFixOverride);
            // Only the meter value is stored; the yard value is derived from it whenever the
            // screen is filled.
            host.getSettings().setStep(stepMeters);
            host.getSettings().setStillUpdate(stillUpdateSeconds);
            host.getSettings().setRandomness(randomnessStep);
            host.getSettings().setStillRandomness(randomnessStill);
            host.getSettings().setDPadEnabled(dpad);
            host.getSettings().setDPadMode(dpadMode);
            host.getSettings().setDPadContinuous(dpadContinuous);
        }
    }
}
