package us.renbenix.baby360.timeline;

/**
 * Checked exception that carries only a detail message, no cause.
 */
class TimelineException extends Exception {
    public TimelineException(String detailMessage) {
        super(detailMessage);
    }
}
