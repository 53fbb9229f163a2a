/*
 * Copies the "formats" object into an insertion-ordered map on construction, in the order its keys
 * are read, and picks a URL from that map on each getUrl call. The fallback order is the wanted
 * list, then the default format, then whichever format was read first. A missing "formats" object
 * makes the constructor throw.
 */
package app.cache.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.cache.mapping.ParamTypes;

/**
 * An image field, or one image of an ImageList: {"type": "image", "formats": {format: url}}.
 */
public class GalleryImage implements Serializable {

    private final LinkedHashMap<String, String> formats = new LinkedHashMap<>();

    public GalleryImage(JSONObject json) throws JSONException {
        JSONObject urls = json.getJSONObject("formats");
        for (Iterator<String> names = urls.keys(); names.hasNext(); ) {
            String name = names.next();
            formats.put(name, urls.getString(name));
        }
    }

    /**
     * The URL in the default format (ParamTypes.TYPES).
     */
    public String getUrl() {
        return getUrl(new String[]{ParamTypes.TYPES});
    }

    /**
     * The URL in the first of the given formats the image has; else in the default format; else
     * in its first format.
     */
    public String getUrl(String[] wanted) {
        // Example: with formats {thumb: a, original: b}, wanted [large, thumb] gives a, while
        // wanted [large] or null gives b. With only {thumb: a}, any miss gives a, and an empty map
        // gives null.
        if (wanted != null) {
            for (String format : wanted) {
                if (formats.containsKey(format)) {
                    return formats.get(format);
                }
            }
        }
        if (formats.containsKey(ParamTypes.TYPES)) {
            return formats.get(ParamTypes.TYPES);
        }
        return formats.isEmpty() ? null : formats.values().iterator().next();
    }
}
