/*
 * Reads a location object into immutable fields: the two coordinates are required, while the place
 * name and address text are optional.
 */
package app.cache.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A place: {"type": "location", "latitude", "longitude", "name", "formatted_address"}.
 */
public class LocationField implements Serializable {

    private final double latitude;
    private final double longitude;
    private final String name;
    private final String formattedAddress;

    public LocationField(JSONObject json) throws JSONException {
        // getDouble throws JSONException when latitude or longitude is absent or not numeric, so a
        // location without both coordinates is never built.
        latitude = json.getDouble("latitude");
        longitude = json.getDouble("longitude");
        // With null as the fallback, a missing "name" or "formatted_address" key leaves the field
        // null, not an empty string.
        name = json.optString("name", null);
        formattedAddress = json.optString("formatted_address", null);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
