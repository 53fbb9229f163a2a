/*
 * Immutable pair of paging values. Both are stored exactly as passed, and the getters only read
 * them back.
 */
package app.cache.query;

/**
 * Asks for one page of a gallery's items: size items from offset.
 */
public class GalleryRequest {

    private final int offset;
    private final int size;

    public GalleryRequest(int offset, int size) {
        this.offset = offset;
        this.size = size;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }
}
