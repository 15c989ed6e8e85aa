package us.renbenix.lib.async;

/**
 * Transforms data before it is passed on. It may throw to report failure.
 */
public interface Adapter<DST, SRC> {

    /**
     * Adapt the data to dst class when needed.
     */
    public DST adapt(SRC data) throws Exception;

}
