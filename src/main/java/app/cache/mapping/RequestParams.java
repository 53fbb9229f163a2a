/*
 * Keeps two maps keyed by property name. mappings keeps the put order, which ItemMapper follows;
 * formats holds format lists only for image properties.
 */
package app.cache.mapping;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Tells app.cache.ItemMapper which item field fills which property of a data object.
 */
public class RequestParams {

    private final LinkedHashMap<String, String> mappings = new LinkedHashMap<>();
    private final HashMap<String, String[]> formats = new HashMap<>();

    /**
     * The property named target takes the value of the item's field named source.
     */
    public void put(String target, String source) {
        // Putting a target again replaces its source but keeps its first position, and any formats
        // set earlier by putWithTypes for that target stay.
        mappings.put(target, source);
    }

    /**
     * As put, for an image field: the property takes the URL in the first of the given formats
     * (ParamTypes) that the image has.
     */
    public void putWithTypes(String target, String source, String[] types) {
        mappings.put(target, source);
        formats.put(target, types);
    }

    /**
     * Property name to field name, in the order they were put.
     */
    public LinkedHashMap<String, String> getMappings() {
        return mappings;
    }

    /**
     * Returns null for targets added with plain put, and GalleryImage.getUrl then uses its default
     * fallback.
     */
    public String[] getFormats(String target) {
        return formats.get(target);
    }
}
