/*
 * Parses an "images" field into one GalleryImage per entry of its "items" array, keeping the
 * array's order in a list that the getter hands out directly.
 */
package app.cache.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A field holding several images: {"type": "images", "items": [{"formats": {...}}, ...]}.
 */
public class ImageList implements Serializable {

    private final ArrayList<GalleryImage> items = new ArrayList<>();

    public ImageList(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when "items" is missing or not an array, so
        // construction fails instead of giving an empty list.
        JSONArray images = json.getJSONArray("items");
        for (int i = 0; i < images.length(); i++) {
            items.add(new GalleryImage(images.getJSONObject(i)));
        }
    }

    public ArrayList<GalleryImage> getItems() {
        return items;
    }
}
