package app.cache.mapping;

/**
 * Names of the image formats the content service gives (keys of an image field's "formats").
 */
public class ParamTypes {

    /**
     * The default format: the image as uploaded.
     */
    public static final String TYPES = "original";
}
