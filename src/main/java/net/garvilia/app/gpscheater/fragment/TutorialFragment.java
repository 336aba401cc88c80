/*
 * Builds a scrollable help screen of collapsible question-and-answer entries, grouped into setup,
 * settings and FAQ sections. onCreateView inflates the layout, looks up twenty-one title and
 * answer view pairs (seven setup, five settings, nine FAQ), and gives each title a click listener
 * that shows or hides only its own answer. The fields hold those views so the anonymous listeners
 * can reach them at click time. The remaining overrides mostly delegate to BaseFragment; the
 * options-menu override also clears the menu first and keeps a reference to it.
 */
package net.garvilia.app.gpscheater.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.garvilia.app.gpscheater.R;

/**
 * Declared final, so the fixed set of twenty-one toggles cannot be extended by subclassing; new
 * entries mean adding a field pair and a matching block in onCreateView.
 */
public final class TutorialFragment extends BaseFragment {

    /**
     * Holds the last Menu passed to onCreateOptionsMenu; it stays null until the framework first
     * builds the options menu.
     */
    Menu menu = null;

    /**
     * Clickable setup headers, assigned in onCreateView; they remain null before the view exists.
     */
    TextView setupQuestion1Title = null;
    TextView setupQuestion2Title = null;
    TextView setupQuestion3Title = null;
    TextView setupQuestion4Title = null;
    TextView setupQuestion5Title = null;
    TextView setupQuestion6Title = null;
    TextView setupQuestion7Title = null;

    /**
     * Setup answer containers; the listener on the setup title with the same number flips each one
     * between VISIBLE and GONE.
     */
    View setupAnswer1Layout = null;
    View setupAnswer2Layout = null;
    View setupAnswer3Layout = null;
    View setupAnswer4Layout = null;
    View setupAnswer5Layout = null;
    View setupAnswer6Layout = null;
    View setupAnswer7Layout = null;

    /**
     * Settings headers, five in this section.
     */
    TextView settingsQuestion1Title = null;
    TextView settingsQuestion2Title = null;
    TextView settingsQuestion3Title = null;
    TextView settingsQuestion4Title = null;
    TextView settingsQuestion5Title = null;

    /**
     * Settings answer containers, each paired by number with a settings title above.
     */
    View settingsAnswer1Layout = null;
    View settingsAnswer2Layout = null;
    View settingsAnswer3Layout = null;
    View settingsAnswer4Layout = null;
    View settingsAnswer5Layout = null;

    /**
     * FAQ headers, nine in this section, the largest group.
     */
    TextView faqQuestion1Title = null;
    TextView faqQuestion2Title = null;
    TextView faqQuestion3Title = null;
    TextView faqQuestion4Title = null;
    TextView faqQuestion5Title = null;
    TextView faqQuestion6Title = null;
    TextView faqQuestion7Title = null;
    TextView faqQuestion8Title = null;
    TextView faqQuestion9Title = null;

    /**
     * FAQ answer containers, paired by number with the FAQ titles.
     */
    View faqAnswer1Layout = null;
    View faqAnswer2Layout = null;
    View faqAnswer3Layout = null;
    View faqAnswer4Layout = null;
    View faqAnswer5Layout = null;
    View faqAnswer6Layout = null;
    View faqAnswer7Layout = null;
    View faqAnswer8Layout = null;
    View faqAnswer9Layout = null;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View mainView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // Setup section: each question title toggles its answer
        setupQuestion1Title = mainView.findViewById(R.id.tutorial_setup_q1_title);
        // Both IDs must exist in fragment_tutorial: a missing ID gives null from findViewById, and
        // the setOnClickListener call below then throws a NullPointerException while the view is
        // being created.
        setupAnswer1Layout = mainView.findViewById(R.id.tutorial_setup_a1_layout);
        // The listener reads setupAnswer1Layout through the fragment when the click happens, not
        // when the listener is created, so the field must still point at this view's answer then.
        setupQuestion1Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only GONE counts as closed. A click opens a GONE answer, and any other state
                // closes it. Example: an answer the layout starts as INVISIBLE goes to GONE on the
                // first tap and to VISIBLE on the second.
                if (setupAnswer1Layout.getVisibility() == View.GONE) {
                    setupAnswer1Layout.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so a closed answer takes no space and the
                    // entries below move up.
                    setupAnswer1Layout.setVisibility(View.GONE);
                }
            }
        });

        // Same toggle as entry one. Entries are independent, so opening this answer leaves any
        // other open answers as they are.
        setupQuestion2Title = mainView.findViewById(R.id.tutorial_setup_q2_title);
        setupAnswer2Layout = mainView.findViewById(R.id.tutorial_setup_a2_layout);
        setupQuestion2Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setupAnswer2Layout.getVisibility() == View.GONE) {
                    setupAnswer2Layout.setVisibility(View.VISIBLE);
                } else {
                    setupAnswer2Layout.setVisibility(View.GONE);
                }
            }
        });

        // Each block pairs a title ID and an answer ID with the same number; mixing them up would
        // make one title open another entry's answer.
        setupQuestion3Title = mainView.findViewById(R.id.tutorial_setup_q3_title);
        setupAnswer3Layout = mainView.findViewById(R.id.tutorial_setup_a3_layout);
        setupQuestion3Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setupAnswer3Layout.getVisibility() == View.GONE) {
                    setupAnswer3Layout.setVisibility(View.VISIBLE);
                } else {
                    setupAnswer3Layout.setVisibility(View.GONE);
                }
            }
        });

        // Fourth setup entry; the starting visibility of each answer comes from the layout,
        // because no code here sets it.
        setupQuestion4Title = mainView.findViewById(R.id.tutorial_setup_q4_title);
        setupAnswer4Layout = mainView.findViewById(R.id.tutorial_setup_a4_layout);
        setupQuestion4Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setupAnswer4Layout.getVisibility() == View.GONE) {
                    setupAnswer4Layout.setVisibility(View.VISIBLE);
                } else {
                    setupAnswer4Layout.setVisibility(View.GONE);
                }
            }
        });

        // Fifth setup entry, wired in the same way.
        setupQuestion5Title = mainView.findViewById(R.id.tutorial_setup_q5_title);
        setupAnswer5Layout = mainView.findViewById(R.id.tutorial_setup_a5_layout);
        setupQuestion5Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setupAnswer5Layout.getVisibility() == View.GONE) {
                    setupAnswer5Layout.setVisibility(View.VISIBLE);
                } else {
                    setupAnswer5Layout.setVisibility(View.GONE);
                }
            }
        });

        // Sixth setup entry.
        setupQuestion6Title = mainView.findViewById(R.id.tutorial_setup_q6_title);
        setupAnswer6Layout = mainView.findViewById(R.id.tutorial_setup_a6_layout);
        setupQuestion6Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setupAnswer6Layout.getVisibility() == View.GONE) {
                    setupAnswer6Layout.setVisibility(View.VISIBLE);
                } else {
                    setupAnswer6Layout.setVisibility(View.GONE);
                }
            }
        });

        // Last setup entry; the settings section starts after it.
        setupQuestion7Title = mainView.findViewById(R.id.tutorial_setup_q7_title);
        setupAnswer7Layout = mainView.findViewById(R.id.tutorial_setup_a7_layout);
        setupQuestion7Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setupAnswer7Layout.getVisibility() == View.GONE) {
                    setupAnswer7Layout.setVisibility(View.VISIBLE);
                } else {
                    setupAnswer7Layout.setVisibility(View.GONE);
                }
            }
        });

        // Settings section
        settingsQuestion1Title = mainView.findViewById(R.id.tutorial_settings_q1_title);
        // The settings section repeats the pattern with its own five field pairs, so its toggles
        // never affect the setup or FAQ answers.
        settingsAnswer1Layout = mainView.findViewById(R.id.tutorial_settings_a1_layout);
        settingsQuestion1Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsAnswer1Layout.getVisibility() == View.GONE) {
                    settingsAnswer1Layout.setVisibility(View.VISIBLE);
                } else {
                    settingsAnswer1Layout.setVisibility(View.GONE);
                }
            }
        });

        // Second settings entry.
        settingsQuestion2Title = mainView.findViewById(R.id.tutorial_settings_q2_title);
        settingsAnswer2Layout = mainView.findViewById(R.id.tutorial_settings_a2_layout);
        settingsQuestion2Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsAnswer2Layout.getVisibility() == View.GONE) {
                    settingsAnswer2Layout.setVisibility(View.VISIBLE);
                } else {
                    settingsAnswer2Layout.setVisibility(View.GONE);
                }
            }
        });

        // Third settings entry.
        settingsQuestion3Title = mainView.findViewById(R.id.tutorial_settings_q3_title);
        settingsAnswer3Layout = mainView.findViewById(R.id.tutorial_settings_a3_layout);
        settingsQuestion3Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsAnswer3Layout.getVisibility() == View.GONE) {
                    settingsAnswer3Layout.setVisibility(View.VISIBLE);
                } else {
                    settingsAnswer3Layout.setVisibility(View.GONE);
                }
            }
        });

        // Fourth settings entry.
        settingsQuestion4Title = mainView.findViewById(R.id.tutorial_settings_q4_title);
        settingsAnswer4Layout = mainView.findViewById(R.id.tutorial_settings_a4_layout);
        settingsQuestion4Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsAnswer4Layout.getVisibility() == View.GONE) {
                    settingsAnswer4Layout.setVisibility(View.VISIBLE);
                } else {
                    settingsAnswer4Layout.setVisibility(View.GONE);
                }
            }
        });

        // Last settings entry.
        settingsQuestion5Title = mainView.findViewById(R.id.tutorial_settings_q5_title);
        settingsAnswer5Layout = mainView.findViewById(R.id.tutorial_settings_a5_layout);
        settingsQuestion5Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsAnswer5Layout.getVisibility() == View.GONE) {
                    settingsAnswer5Layout.setVisibility(View.VISIBLE);
                } else {
                    settingsAnswer5Layout.setVisibility(View.GONE);
                }
            }
        });

        // FAQ
        faqQuestion1Title = mainView.findViewById(R.id.tutorial_faq_q1_title);
        // The FAQ section has nine entries, wired like the sections above.
        faqAnswer1Layout = mainView.findViewById(R.id.tutorial_faq_a1_layout);
        faqQuestion1Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer1Layout.getVisibility() == View.GONE) {
                    faqAnswer1Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer1Layout.setVisibility(View.GONE);
                }
            }
        });

        // Second FAQ entry.
        faqQuestion2Title = mainView.findViewById(R.id.tutorial_faq_q2_title);
        faqAnswer2Layout = mainView.findViewById(R.id.tutorial_faq_a2_layout);
        faqQuestion2Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer2Layout.getVisibility() == View.GONE) {
                    faqAnswer2Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer2Layout.setVisibility(View.GONE);
                }
            }
        });

        // Third FAQ entry.
        faqQuestion3Title = mainView.findViewById(R.id.tutorial_faq_q3_title);
        faqAnswer3Layout = mainView.findViewById(R.id.tutorial_faq_a3_layout);
        faqQuestion3Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer3Layout.getVisibility() == View.GONE) {
                    faqAnswer3Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer3Layout.setVisibility(View.GONE);
                }
            }
        });

        // Fourth FAQ entry.
        faqQuestion4Title = mainView.findViewById(R.id.tutorial_faq_q4_title);
        faqAnswer4Layout = mainView.findViewById(R.id.tutorial_faq_a4_layout);
        faqQuestion4Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer4Layout.getVisibility() == View.GONE) {
                    faqAnswer4Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer4Layout.setVisibility(View.GONE);
                }
            }
        });

        // Fifth FAQ entry.
        faqQuestion5Title = mainView.findViewById(R.id.tutorial_faq_q5_title);
        faqAnswer5Layout = mainView.findViewById(R.id.tutorial_faq_a5_layout);
        faqQuestion5Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer5Layout.getVisibility() == View.GONE) {
                    faqAnswer5Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer5Layout.setVisibility(View.GONE);
                }
            }
        });

        // Sixth FAQ entry.
        faqQuestion6Title = mainView.findViewById(R.id.tutorial_faq_q6_title);
        faqAnswer6Layout = mainView.findViewById(R.id.tutorial_faq_a6_layout);
        faqQuestion6Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer6Layout.getVisibility() == View.GONE) {
                    faqAnswer6Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer6Layout.setVisibility(View.GONE);
                }
            }
        });

        // Seventh FAQ entry.
        faqQuestion7Title = mainView.findViewById(R.id.tutorial_faq_q7_title);
        faqAnswer7Layout = mainView.findViewById(R.id.tutorial_faq_a7_layout);
        faqQuestion7Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer7Layout.getVisibility() == View.GONE) {
                    faqAnswer7Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer7Layout.setVisibility(View.GONE);
                }
            }
        });

        // Eighth FAQ entry.
        faqQuestion8Title = mainView.findViewById(R.id.tutorial_faq_q8_title);
        faqAnswer8Layout = mainView.findViewById(R.id.tutorial_faq_a8_layout);
        faqQuestion8Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer8Layout.getVisibility() == View.GONE) {
                    faqAnswer8Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer8Layout.setVisibility(View.GONE);
                }
            }
        });

        // Last FAQ entry; after it every title has a listener and every answer field has been set.
        faqQuestion9Title = mainView.findViewById(R.id.tutorial_faq_q9_title);
        faqAnswer9Layout = mainView.findViewById(R.id.tutorial_faq_a9_layout);
        faqQuestion9Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqAnswer9Layout.getVisibility() == View.GONE) {
                    faqAnswer9Layout.setVisibility(View.VISIBLE);
                } else {
                    faqAnswer9Layout.setVisibility(View.GONE);
                }
            }
        });

        // Runs on every onCreateView, after all listeners are wired, so the host title is set
        // again each time the view is rebuilt.
        host.updateTitle(a(R.string.title_tutorial));

        // Returned unattached, as required by the false attachToRoot argument above.
        return mainView;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing before the superclass call removes any leftover items, so the menu ends up with
        // only what super adds; clearing after it would also delete those items.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        // Stores the cleared and rebuilt menu; a later onCreateOptionsMenu call overwrites it.
        this.menu = menu;
    }

    @Override
    public final boolean a(MenuItem item) {
        return super.a(item);
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        // The superclass runs first with the same saved state.
        super.c(savedInstanceState);
        // k() runs after the superclass call. Keep that order if more setup is added
        // here.
        k();
    }

}
