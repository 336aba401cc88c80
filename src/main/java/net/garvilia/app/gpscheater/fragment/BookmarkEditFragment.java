/*
 * Lets the user edit one Bookmark through seven text fields and writes the values back only when
 * they pass range checks. Each field's watcher copies its text into a matching working field, but
 * only while that edit has focus, so the setText calls that fill the form and the linked metres
 * and yards fields don't echo back into the values. Save checks name, latitude, longitude and
 * bearing in order, then copies the working values into bookmark, sets saved and calls
 * onBackPressed; cancel calls onBackPressed with saved still false. isSaved reports whether that
 * copy happened since the view was created.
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

import java.text.DecimalFormat;

import net.garvilia.app.gpscheater.NumberParser;
import net.garvilia.app.gpscheater.R;
import net.garvilia.app.gpscheater.bookmarks.Bookmark;

public final class BookmarkEditFragment extends BaseFragment
{
    Menu menu = null;

    Button cancelButton = null;
    Button saveButton = null;

    /**
     * Working values edited by the watchers; bookmark receives them only on a successful save, so
     * cancelling leaves it unchanged.
     */
    String name;
    double latitude;
    double longitude;
    /**
     * Height is kept in both units, linked by the factor 1.0936 yards per metre; editing either
     * field recomputes the other.
     */
    double heightMeters;
    double heightYards;
    double bearing;
    String notes;

    EditText nameEdit = null;
    EditText latitudeEdit = null;
    EditText longitudeEdit = null;
    EditText heightEdit = null;
    EditText heightYardsEdit = null;
    EditText bearingEdit = null;
    EditText notesEdit = null;

    /**
     * May be assigned before the view is built; if it is still null then, a new Bookmark with
     * default values is created.
     */
    public Bookmark bookmark = null;
    /**
     * Reset to false on each view creation and set true only once a valid save has copied the form
     * into bookmark.
     */
    protected boolean saved = false;
    /**
     * Holds the message of the most recent failed check, shown as a toast.
     */
    protected String errorMessage = "";

    public BookmarkEditFragment()
    {
        super();
    }

    private static String formatHeight(double height)
    {
        // Two decimals with the default locale's separator, e.g. 10.936 shows as 10.94, or 10,94
        // in a locale that uses a comma.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        return(decimalFormat.format(height));
    }

    private static String formatCoordinate(double coordinate)
    {
        // Six decimals with the default locale's separator, unlike the list adapters, e.g. 48.8566
        // shows as 48.856600 or 48,856600.
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");

        return(decimalFormat.format(coordinate));
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Cleared so a save from an earlier showing of this view doesn't carry over.
        saved = false;

        View view = inflater.inflate(R.layout.fragment_bookmark_edit, container, false);

        cancelButton = (Button)view.findViewById(R.id.bookmark_edit_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves bookmark untouched and saved false.
                g().onBackPressed();
            }
        }
        );

        saveButton = (Button)view.findViewById(R.id.bookmark_edit_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean success = false;

                // Checks run in this order and only the first failure is reported: a non-empty
                // name, latitude within -90 to 90, longitude within -180 to 180, bearing within 0
                // to 360, all bounds inclusive. For example latitude 91 with bearing 400 shows
                // only the latitude message. Height and notes are not checked.
                if(name.isEmpty())
                {
                    //name empty
                    errorMessage = a(R.string.toast_no_name);
                }
                else
                if((latitude > 90)||(latitude < -90))
                {
                    //latitude out of bounds
                    errorMessage = a(R.string.toast_lat_wrong);
                }
                else
                if((longitude > 180)||(longitude < -180))
                {
                    //longitude out of bounds
                    errorMessage = a(R.string.toast_lon_wrong);
                }
                else
                if((bearing > 360)||(bearing < 0))
                {
                    //bearing out of bounds
                    errorMessage = a(R.string.toast_bearing_wrong);
                }
                else
                {
                    success = true;
                }

                if(!success)
                {
                    host.showToast(errorMessage);
                }
                else
                {
                    // Altitude takes the metre value; the yards value is only shown in the form,
                    // never stored.
                    bookmark.name = name;
                    bookmark.latitude = latitude;
                    bookmark.longitude = longitude;
                    bookmark.altitude = heightMeters;
                    bookmark.bearing = bearing;
                    bookmark.notes = notes;
                    // Set before onBackPressed is called, so isSaved already returns true during
                    // that call.
                    saved = true;
                    g().onBackPressed();
                }
            }
        }
        );

        nameEdit = (EditText)view.findViewById(R.id.bookmark_edit_name_edit);
        nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only typing in this field updates name; the setText that fills the form also
                // fires this watcher, but while another view holds focus the change is ignored.
                View focused = g().getCurrentFocus();

                if(focused == nameEdit)
                {
                    name = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        }
        );

        latitudeEdit = (EditText)view.findViewById(R.id.bookmark_edit_latitude_edit);
        latitudeEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                View focused = g().getCurrentFocus();

                if(focused == latitudeEdit)
                {
                    try
                    {
                        // The whole text is parsed again on each keystroke; the range is only
                        // enforced on save.
                        latitude = NumberParser.parseDouble(s.toString());
                    }
                    catch (Exception e)
                    {
                        // Text such as "" or "-" keeps the last parsed value.
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        }
        );

        longitudeEdit = (EditText)view.findViewById(R.id.bookmark_edit_longitude_edit);
        longitudeEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                View focused = g().getCurrentFocus();

                if(focused == longitudeEdit)
                {
                    try
                    {
                        longitude = NumberParser.parseDouble(s.toString());
                    }
                    catch (Exception e)
                    {
                        // Text such as "" or "-" keeps the last parsed value.
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        }
        );

        heightEdit = (EditText)view.findViewById(R.id.bookmark_edit_height_edit);
        heightEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                View focused = g().getCurrentFocus();

                if(focused == heightEdit)
                {
                    try
                    {
                        // Typing 10 in metres gives 10 × 1.0936 = 10.936 yards, shown as 10.94.
                        // That setText fires the yards watcher, which does nothing because focus
                        // stays here, so the two height fields never update each other in a loop.
                        heightMeters = NumberParser.parseDouble(s.toString());
                        heightYards = heightMeters * 1.0936;
                        heightYardsEdit.setText(formatHeight(heightYards));
                    }
                    catch (Exception e)
                    {
                        // Text such as "" or "-" keeps the last parsed value.
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        }
        );

        heightYardsEdit = (EditText)view.findViewById(R.id.bookmark_edit_height_yards_edit);
        heightYardsEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                View focused = g().getCurrentFocus();

                if(focused == heightYardsEdit)
                {
                    try
                    {
                        heightYards = NumberParser.parseDouble(s.toString());
                        // Typing 10 in yards gives 10 / 1.0936 ≈ 9.144 metres, shown as 9.14 while
                        // heightMeters keeps the full value that save stores.
                        heightMeters = heightYards / 1.0936;
                        heightEdit.setText(formatHeight(heightMeters));
                    }
                    catch (Exception e)
                    {
                        // Text such as "" or "-" keeps the last parsed value.
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        }
        );

        bearingEdit = (EditText)view.findViewById(R.id.bookmark_edit_bearing_edit);
        bearingEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                View focused = g().getCurrentFocus();

                if(focused == bearingEdit)
                {
                    try
                    {
                        // Any parsed number is kept here, e.g. 400; only save rejects values
                        // outside 0 to 360.
                        bearing = NumberParser.parseDouble(s.toString());
                    }
                    catch (Exception e)
                    {
                        // Text such as "" or "-" keeps the last parsed value.
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        }
        );

        notesEdit = (EditText)view.findViewById(R.id.bookmark_edit_notes_edit);
        notesEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                View focused = g().getCurrentFocus();

                if(focused == notesEdit)
                {
                    // Any text, empty included, is accepted for notes.
                    notes = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        }
        );
        notesEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Pressing Done on the keyboard in the notes field runs the same checks as the
                // save button; returning true marks the action as handled, and any other action
                // falls through to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    saveButton.callOnClick();
                    return true;
                }
                return false;
            }
        }
        );

        if(bookmark == null)
        {
            bookmark = new Bookmark();
        }

        // Each working value is set before its setText, because the watchers fired by setText
        // change nothing while their field lacks focus.
        name = bookmark.name;
        nameEdit.setText(name);

        latitude = bookmark.latitude;
        // Bookmark's default -666 shows as 0.0, so a new bookmark opens at 0.000000 and, if left
        // unedited, saves 0 rather than -666.
        if(latitude == -666)
        {
            latitude = 0.0;
        }
        latitudeEdit.setText(formatCoordinate(latitude));

        longitude = bookmark.longitude;
        if(longitude == -666)
        {
            longitude = 0.0;
        }
        longitudeEdit.setText(formatCoordinate(longitude));

        heightMeters = bookmark.altitude;
        // Bookmark's altitude defaults to 0, so this branch runs only when altitude holds -666
        // exactly; otherwise 100 m gives 109.36 yards.
        if(heightMeters == -666)
        {
            heightMeters = 0.0;
            heightYards = 0.0;
        }
        else
        {
            heightYards = heightMeters * 1.0936;
        }
        heightEdit.setText(formatHeight(heightMeters));
        heightYardsEdit.setText(formatHeight(heightYards));

        bearing = bookmark.bearing;
        // Bearing uses the six-decimal coordinate format, e.g. 90 shows as 90.000000.
        bearingEdit.setText(formatCoordinate(bearing));

        notes = bookmark.notes;
        notesEdit.setText(notes);

        host.updateTitle(a(R.string.title_bookmark_edit));

        return(view);
    }

    @Override
    public final void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater)
    {
        // Removes every existing item before passing the menu on, and keeps the reference in the
        // menu field.
        menu.clear();
        super.a(menu, inflater);
        this.menu = menu;
    }

    @Override
    public final boolean a(MenuItem item)
    {
        return(super.a(item));
    }

    /**
     * True only when save passed its checks and updated bookmark after this view was last created.
     */
    public final boolean isSaved()
    {
        return(saved);
    }

    @Override
    public final void c(Bundle savedInstanceState)
    {
        super.c(savedInstanceState);
        k();
    }
}
