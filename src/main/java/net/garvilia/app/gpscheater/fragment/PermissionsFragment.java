/*
 * Shows four status rows (location permission, overlay drawing, developer settings and a stored
 * mock status), each made of a text line colored as granted or alert plus a button that leads to
 * where the state can be changed. The view-creating method inflates the layout, fills the text and
 * button fields and attaches the click handlers, but it does not set any status itself.
 * updateStatus then reads the current state from the host activity and its settings and sets each
 * row's text, color and button visibility. Because updateStatus dereferences those fields, the
 * view method must run before it; q calls it after its super call.
 */
package net.garvilia.app.gpscheater.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.garvilia.app.gpscheater.GPSCheater;
import net.garvilia.app.gpscheater.R;

/**
 * PermissionFragment: Provided by permissions navigation entry in app
 * menu, this fragment provides the user with information on missing permissions
 * and possibilities to set them and return to the app once back again.
 * Permissions we are listening to are: location services, overlay, developer
 * settings and the mocking capabilities on the device itself.
 */
public final class PermissionsFragment extends BaseFragment
{
    /* menu fields */
    Menu menu = null;

    /* displays permissionstatus */
    TextView locationDesc = null;
    /**
     * Shown only while fine location is not granted; its click asks the host activity for that
     * permission.
     */
    Button locationButton = null;

    /* displays permissionstatus */
    TextView overlayDesc = null;
    /**
     * Visible only while the overlay check fails, which can only happen from API 23 on.
     */
    Button overlayButton = null;

    /* displays developer settings */
    TextView devDesc = null;
    Button devButton = null;

    /* displays mocking capabilities */
    TextView mockDesc = null;
    /**
     * Visible for every mock status except 3, the pending-restart state this button itself stores.
     */
    Button mockButton = null;


    @Override
    public final void c(Bundle savedInstanceState)
    {
        super.c(savedInstanceState);
        k();
    }

    //---- Handling of entire permission state -----------------------------


    public final void updateStatus()
    {
        // Location permission...
        {
            // Starts as granted so that below API 23, where location permission is granted at
            // install time, no runtime check is made and the row shows as fine.
            boolean permGranted = true;

            // Check if permission granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Only fine location is checked here, so a device that grants coarse location
                // alone still gets the error text and the button.
                if (host.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) permGranted = false;

            }

            if (permGranted)
            {
                locationDesc.setText(a(R.string.permissions_location_desc_ok));
                // Resources.getColor with a theme exists only from API 23; older versions take the
                // other branch for the same color resource.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    locationDesc.setTextColor(h().getColor(R.color.colorPermissionGranted, g().getTheme()));
                }
                else
                {
                    locationDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionGranted));
                }


                locationButton.setVisibility(View.GONE);
            }
            else
            {
                locationDesc.setText(a(R.string.permissions_location_desc_error));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    locationDesc.setTextColor(h().getColor(R.color.colorPermissionAlert, g().getTheme()));
                }
                else
                {
                    locationDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionAlert));
                }


                locationButton.setVisibility(View.VISIBLE);
            }
        }


        // Overlay permission...
        {
            // Same default as the location row: before API 23 there is no overlay check, so the
            // row always reads as granted there.
            boolean permGranted = true;

            // Check if permission granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(host))
            {
                permGranted = false;
            }


            if (permGranted)
            {
                overlayDesc.setText(a(R.string.permissions_overlay_desc_ok));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    overlayDesc.setTextColor(h().getColor(R.color.colorPermissionGranted, g().getTheme()));
                } else {
                    overlayDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionGranted));
                }

                overlayButton.setVisibility(View.GONE);
            }
            else
            {
                overlayDesc.setText(a(R.string.permissions_overlay_desc_error));


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    overlayDesc.setTextColor(h().getColor(R.color.colorPermissionAlert, g().getTheme()));
                }
                else
                {
                    overlayDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionAlert));
                }


                overlayButton.setVisibility(View.VISIBLE);
            }
        }


        // Dev menu...
        {
            // The state comes straight from the host activity; this row keeps no state of its own.
            boolean permGranted = host.isDeveloperSettingsEnabled();

            if (permGranted)
            {
                devDesc.setText(a(R.string.permissions_dev_desc_ok));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    devDesc.setTextColor(h().getColor(R.color.colorPermissionGranted, g().getTheme()));
                }
                else
                {
                    devDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionGranted));
                }

                devButton.setVisibility(View.GONE);
            }
            else
            {
                devDesc.setText(a(R.string.permissions_dev_desc_error));


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    devDesc.setTextColor(h().getColor(R.color.colorPermissionAlert, g().getTheme()));
                }
                else
                {
                    devDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionAlert));
                }


                // The button has no action, so it stays hidden
                devButton.setVisibility(View.GONE);
            }
        }


        // Mockgps...
        {

            // Is mocking turned on?
            int mockStatus = host.getSettings().getPermissionProvider();

            // Mapping of the stored value: 1 shows the ok text, 2 the error text, 3 the restart
            // text, and anything else, for example 0, falls through to the undefined branch.
            if (mockStatus == 1)
            {
                mockDesc.setText(a(R.string.permissions_mock_desc_ok));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    mockDesc.setTextColor(h().getColor(R.color.colorPermissionGranted, g().getTheme()));
                }
                else
                {
                    mockDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionGranted));
                }



                // The button stays visible even when mocking is reported as ok, so the user can
                // reopen the developer settings.
                mockButton.setVisibility(View.VISIBLE);
            }

            // Mocking not permitted?
            else if (mockStatus == 2)
            {
                mockDesc.setText(a(R.string.permissions_mock_desc_error));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    mockDesc.setTextColor(h().getColor(R.color.colorPermissionAlert, g().getTheme()));
                }
                else
                {
                    mockDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionAlert));
                }


                mockButton.setVisibility(View.VISIBLE);
            }

            // User was sent to the developer settings, a restart is pending
            else if (mockStatus == 3)
            {
                mockDesc.setText(a(R.string.permissions_mock_desc_restart));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // The restart state uses the neutral dark text color, neither granted nor
                    // alert.
                    mockDesc.setTextColor(h().getColor(R.color.colorPrimaryDarkText, g().getTheme()));
                }
                else
                {
                    mockDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPrimaryDarkText));
                }


                // Hidden while a restart is pending, so the user cannot relaunch the developer
                // settings until the stored status changes from 3.
                mockButton.setVisibility(View.GONE);
            }


            // Assume undefined...
            else
            {
                mockDesc.setText(a(R.string.permissions_mock_desc_undefined));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    mockDesc.setTextColor(h().getColor(R.color.colorPermissionAlert, g().getTheme()));
                }
                else
                {
                    mockDesc.setTextColor(android.support.v4.c.a.b(f(), R.color.colorPermissionAlert));
                }


                mockButton.setVisibility(View.VISIBLE);
            }

        }

    }


    //---- Overridden from Fragment ----------------------------------------


    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }


    /**
     * Only finds the views and wires the handlers; the row texts and colors stay as the layout
     * defines them until updateStatus runs.
     */
    @Override
    public final View a( final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState )
    {
        // The view
        View view = inflater.inflate(R.layout.fragment_permissions, container, false);

        host.updateTitle(a(R.string.title_permissions));


        // Access the view
        locationDesc = (TextView) view.findViewById(R.id.permissions_location_desc);
        locationButton = (Button) view.findViewById(R.id.permissions_location_btn);
        locationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // For API 23 and above, ask for permission.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // The request goes through the host activity, so the answer for code 4321 is
                    // delivered there and not to this fragment. Below API 23 the click does
                    // nothing, but the button is hidden there anyway because permGranted stays
                    // true.
                    host.requestPermissions(
                            new String[] { Manifest.permission.ACCESS_FINE_LOCATION},
                            4321);
                }
            }
        });


        overlayDesc = (TextView) view.findViewById(R.id.permissions_overlay_desc);
        overlayButton = (Button) view.findViewById(R.id.permissions_overlay_btn);
        overlayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens this app's own page of the overlay permission screen via the package URI;
                // the result comes back to the host activity under its overlayRequestCode. The
                // screen action needs API 23, which holds whenever this button is visible.
                GPSCheater activity = host;

                // Navigate user to the overlay permission screen.
                activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())),
                        GPSCheater.overlayRequestCode);
                }
        });


        devDesc = (TextView) view.findViewById(R.id.permissions_dev_desc);
        devButton = (Button) view.findViewById(R.id.permissions_dev_btn);
        devButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
            }
        });


        mockDesc = (TextView) view.findViewById(R.id.permissions_mock_desc);
        mockButton = (Button) view.findViewById(R.id.permissions_mock_btn);
        mockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Press button and navigate user to dev-menu.
                    PermissionsFragment fragment = PermissionsFragment.this;
                    // Opens the system developer settings screen by its action string.
                    Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");


                    // From android.support.v4
                    if (fragment.C == null)
                    {
                        // Throwing here lands in the catch below, so a detached fragment shows the
                        // launch-failed toast and the status is left unchanged.
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }


                    // From android.support.v4
                    fragment.C.a(fragment, intent, -1);
                    // Saved only once the developer settings opened, so a failed launch keeps
                    // the button for a retry.
                    host.getSettings().setPermissionProvider(3);
                    host.getSettings().savePermissionProvider();
                }
                catch (Exception ex)
                {
                    // Any exception from building or launching the intent ends here; since the
                    // save above is skipped, the button stays visible for another try.
                    host.showToast(a(R.string.permission_devopt_launch_failed));
                }
            }
        });



        return view;
    }


    @Override
    public final void a(Menu menu, MenuInflater inflater)
    {
        // Clearing first means only what the super call adds is left in the menu for this screen.
        menu.clear();
        super.a(menu, inflater);
        this.menu = menu;
    }


    @Override
    public final boolean a(MenuItem item) {
        return super.a(item);
    }


    @Override
    public final void q()
    {
        // Re-reading the status on each call picks up changes the user made in the settings
        // screens opened by the buttons, such as a granted permission or the stored mock status 3.
        super.q();        // Call super implementation


        // Update current permission status
        updateStatus();
    }
}
