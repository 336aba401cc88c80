/*
 * Shows the open-source license text returned by Google Play services in one label and sets the
 * screen title; the options menu is cleared so this screen adds no items.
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

import com.google.android.gms.common.GoogleApiAvailability;

import net.garvilia.app.gpscheater.R;

// This fragment shows the legal text for the app
public final class LegalFragment extends BaseFragment {
    Menu menu = null;

    TextView legalLabel;


    // Creates the view
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_legal, container, false);
        legalLabel = (TextView) v.findViewById(R.id.legal_label);
        // The text is fetched each time the view is created; a null result leaves the label with
        // the text defined in the layout.
        String licenseText = GoogleApiAvailability.getInstance().getOpenSourceSoftwareLicenseInfo(this.getContext());
        if (licenseText != null) {
            legalLabel.setText(licenseText);
        }
        host.updateTitle(getString(R.string.menu_legal));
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
        // Clearing before super drops any items left in the shared menu by the previous screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    // Handles menu clicks
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.k();
    }

}
