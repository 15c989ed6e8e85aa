package us.renbenix.lib.async;

/**
 * A failure reported by the server: the status it answered with (e.g. 10917, 10930 or an HTTP
 * status other than 200) and its message. Callers test {@code instanceof Fault} and map
 * getStatus() to a text.
 */
public class Fault extends Exception {

    private final int mStatus;

    public Fault(int status, String message) {
        super(message);
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
