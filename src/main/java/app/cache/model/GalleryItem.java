/*
 * The constructor parses one item's JSON and turns each field value into a typed object with
 * toField, keeping the fields in the order the JSON keys are read; listOf does this for a whole
 * array. ItemMapper later looks fields up by name in getFields, so a field dropped here leaves its
 * property untouched there. Any malformed field throws JSONException, which aborts the item and,
 * through listOf, the whole list. Example: {"title": "Hi", "note": null} yields only a title
 * TextField.
 */
package app.cache.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * One item of a gallery: {"id": n, "available_at": epoch ms, "fields": {name: value}}. A field
 * value is a string or number (TextField) or an object whose "type" is "image" or "media"
 * (GalleryImage: a file in several formats), "images" (ImageList), "location" (LocationField) or
 * "poll" (AnswerList).
 */
public class GalleryItem {

    private final long id;
    private final long availableAt;
    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    public GalleryItem(JSONObject json) throws JSONException {
        id = json.getLong("id");
        // A missing available_at gives 0, while a missing id throws.
        availableAt = json.optLong("available_at");
        JSONObject values = json.optJSONObject("fields");
        if (values != null) {
            for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                String name = names.next();
                Object field = toField(values.get(name));
                if (field != null) {
                    fields.put(name, field);
                }
            }
        }
    }

    public static ArrayList<GalleryItem> listOf(JSONArray array) throws JSONException {
        ArrayList<GalleryItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(new GalleryItem(array.getJSONObject(i)));
        }
        return items;
    }

    private static Object toField(Object value) throws JSONException {
        // JSON null values are dropped, so such a field is absent from getFields rather than
        // present as null.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // optString gives "" when "type" is missing, which falls to default. Example: {"type":
            // "poll", ...} becomes an AnswerList, while {"type": "video"} becomes text.
            switch (object.optString("type")) {
                case "image":
                case "media":
                    return new GalleryImage(object);
                case "images":
                    return new ImageList(object);
                case "location":
                    return new LocationField(object);
                case "poll":
                    return new AnswerList(object);
                default:
                    break;
            }
        }
        // Everything else becomes text: 3 becomes "3", true becomes "true", and an array or an
        // object of unknown type becomes its JSON text.
        return new TextField(value.toString());
    }

    public long getId() {
        return id;
    }

    public long getAvailableAt() {
        return availableAt;
    }

    /**
     * The typed fields by name; a field the item does not have is absent.
     */
    public LinkedHashMap<String, Object> getFields() {
        return fields;
    }
}
