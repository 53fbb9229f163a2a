/*
 * Immutable sort key for a gallery query: a field name and a direction flag, where false means
 * ascending order.
 */
package app.cache.query;

/**
 * Sorts a gallery's items by a field ("id", "available_at" or a field name), descending or not.
 */
public class QueryParam {

    private final String field;
    private final boolean descending;

    public QueryParam(String field, boolean descending) {
        this.field = field;
        this.descending = descending;
    }

    public String getField() {
        return field;
    }

    public boolean isDescending() {
        return descending;
    }
}
