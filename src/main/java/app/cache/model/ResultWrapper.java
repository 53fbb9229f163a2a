/*
 * Carries one EvidenceItem from a gallery fetch to its caller, unchanged and uncopied.
 */
package app.cache.model;

/**
 * Answer of GalleryApi.fetchGallery: the evidence, or null when the service has none.
 */
public class ResultWrapper {

    private final EvidenceItem evidence;

    public ResultWrapper(EvidenceItem evidence) {
        this.evidence = evidence;
    }

    public EvidenceItem getEvidence() {
        return evidence;
    }
}
