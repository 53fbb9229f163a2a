/*
 * Every key is read with an opt method, so the constructor never throws: missing ids become 0, and
 * missing text or image stay null. GalleryApi.fetchGallery builds one only when the "evidence"
 * object exists.
 */
package app.cache.model;

import org.json.JSONObject;

/**
 * The home evidence: {"id": section (gallery) id, "type": id of the item to open, "text",
 * "image": url}.
 */
public class EvidenceItem {

    private final long id;
    private final long type;
    private final String text;
    private final String image;

    public EvidenceItem(JSONObject json) {
        id = json.optLong("id");
        type = json.optLong("type");
        text = json.optString("text", null);
        image = json.optString("image", null);
    }

    public long getId() {
        return id;
    }

    public long getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
