/*
 * Holds the load-more footer's state as one of four status codes, starting at STATUS_LOADMORE;
 * isLoading is true only for STATUS_LOADING.
 */
package us.renbenix.baby360.timeline;

class TimelineLoadMore {
    public static final int STATUS_LOADMORE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ANIMING = 2;
    public static final int STATUS_NOMORE = 3;
    public int status = STATUS_LOADMORE;

    public TimelineLoadMore() {

    }

    public boolean isLoading() {
        return status == STATUS_LOADING;
    }
}
