package app.infinitescroll;

/**
 * Told by InfiniteScrollListener when the list is scrolled near its end.
 */
public interface ScrollEndListener {
    /**
     * Implementations get no arguments, so any paging state has to be kept by the implementation
     * itself.
     */
    void onScrollEnd();
}
