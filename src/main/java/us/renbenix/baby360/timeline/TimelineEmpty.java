package us.renbenix.baby360.timeline;

/**
 * Carries a single isLoading flag, set on construction and publicly writable.
 */
class TimelineEmpty {
    public boolean isLoading;

     public TimelineEmpty(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
