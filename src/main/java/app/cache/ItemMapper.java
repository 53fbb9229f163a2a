/*
 * For each property-to-field pair in RequestParams, taken in the order they were put, map finds
 * the property on the target by reflection and reads the item's typed value. It converts that
 * value through convert and textOf, then sets it, even on a private field. A value that already
 * has the property's type passes through unchanged. Any other value is turned into text, and
 * numbers or booleans are parsed from that text. A value that cannot be converted is skipped, so
 * the property keeps whatever it held.
 */
package app.cache;

import java.lang.reflect.Field;
import java.util.Map;

import app.cache.mapping.RequestParams;
import app.cache.model.GalleryImage;
import app.cache.model.GalleryItem;
import app.cache.model.ImageList;
import app.cache.model.LocationField;
import app.cache.model.TextField;

/**
 * Fills a data object from a GalleryItem: each property put in the RequestParams (a declared
 * field of the object with that name) takes the item's field put with it, converted to the
 * property's type. A field the item lacks, or a property the object lacks, is skipped.
 */
public class ItemMapper {

    /**
     * @param includeInherited also look for the properties in the object's superclasses
     */
    public static void map(GalleryItem item, RequestParams params, Object target, boolean includeInherited) {
        for (Map.Entry<String, String> mapping : params.getMappings().entrySet()) {
            Field property = findField(target.getClass(), mapping.getKey(), includeInherited);
            Object source = item.getFields().get(mapping.getValue());
            if (property == null || source == null) {
                continue;
            }
            // The formats are those given with putWithTypes, or null for a plain put; with null,
            // image fields fall back to the default format.
            Object value = convert(source, property.getType(), params.getFormats(mapping.getKey()));
            // A null from convert leaves the property untouched, which also keeps primitive fields
            // from being set to null.
            if (value != null) {
                try {
                    property.setAccessible(true);
                    property.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static Field findField(Class<?> type, String name, boolean includeInherited) {
        // Without includeInherited the loop ends after the target's own class. With it, the search
        // starts at the subclass, so a subclass field hides a superclass field of the same name.
        for (Class<?> c = type; c != null; c = includeInherited ? c.getSuperclass() : null) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return null;
    }

    private static Object convert(Object source, Class<?> type, String[] formats) {
        // Example: a property of type AnswerList, or of type Object, receives the parsed field
        // object itself.
        if (type.isInstance(source)) {
            return source;
        }
        String text = textOf(source, formats);
        if (text == null || type == String.class) {
            return text;
        }
        try {
            if (type == long.class || type == Long.class) {
                // trim allows padded text. Example: TextField " 42 " into a long gives 42, while
                // "4.5" into an int throws and yields null, so the property stays unchanged.
                return Long.parseLong(text.trim());
            }
            if (type == int.class || type == Integer.class) {
                return Integer.parseInt(text.trim());
            }
            if (type == double.class || type == Double.class) {
                return Double.parseDouble(text.trim());
            }
            if (type == float.class || type == Float.class) {
                return Float.parseFloat(text.trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (type == boolean.class || type == Boolean.class) {
            // parseBoolean is true only for "true" in any letter case, so any other text sets
            // false instead of being skipped.
            return Boolean.parseBoolean(text.trim());
        }
        return null;
    }

    /**
     * Returns null for field kinds with no text form, such as an AnswerList, and for an empty
     * ImageList. Such pairs are skipped unless the property's type matches the field directly.
     */
    private static String textOf(Object source, String[] formats) {
        if (source instanceof TextField) {
            return ((TextField) source).getValue();
        }
        if (source instanceof GalleryImage) {
            return ((GalleryImage) source).getUrl(formats);
        }
        if (source instanceof ImageList && !((ImageList) source).getItems().isEmpty()) {
            return ((ImageList) source).getItems().get(0).getUrl(formats);
        }
        if (source instanceof LocationField) {
            return ((LocationField) source).getFormattedAddress();
        }
        return null;
    }
}
