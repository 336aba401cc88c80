/*
 * Holds one saved location with its name and notes, and converts it to and from a flat JSON object
 * keyed Name, Latitude, Longitude, Altitude, Bearing and Notes; BookmarkList calls these
 * converters when it saves and loads the whole list.
 */
package net.garvilia.app.gpscheater.bookmarks;

import org.json.JSONException;
import org.json.JSONObject;

public final class Bookmark
{
    public String name = "";
    /**
     * Latitude and longitude both start at -0x29a, which is -666; BookmarkEditFragment shows 0.0
     * in place of that value when it fills its form.
     */
    public double latitude = -0x29a;
    public double longitude = -0x29a;
    public double altitude = 0;
    public double bearing = 0;
    // kept in memory only: toJson and fromJson leave it out
    public double accuracy = 0;
    public String notes = "";

    // *************** Converter(s) **************************************
    public final JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("Name", name);
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            json.put("Altitude", altitude);
            json.put("Bearing", bearing);
            json.put("Notes", notes);

        }
        catch(JSONException e)
        {
            // Null tells the caller the object could not be built; BookmarkList.save leaves such a
            // bookmark out.
            json = null;
        }

        return(json);
    }

    public final boolean fromJson(JSONObject json)
    {
        boolean success = false;

        try
        {
            // Fields are overwritten in this order, so a missing or mistyped later key returns
            // false with the earlier fields already changed.
            name = json.getString("Name");
            latitude = json.getDouble("Latitude");
            longitude = json.getDouble("Longitude");
            altitude = json.getDouble("Altitude");
            bearing = json.getDouble("Bearing");
            notes = json.getString("Notes");
            success = true;
        }
        catch(JSONException e)
        {
        }

        return(success);
    }
}
