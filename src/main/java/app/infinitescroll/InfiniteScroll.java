package app.infinitescroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The listener reads and overwrites these fields on every scroll event.
 */
public class InfiniteScroll {
    public int lastVisiblePosition;
    public int itemCount;

    // The total number of items in the dataset after the last load
    public int previousTotal = 0;
    // True if we are still waiting for the data to be refreshed.
    public boolean loading = false;

    public ScrollEndListener listener;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;


    /**
     * The layout manager is captured once here. It must be set on the view before attaching, and
     * later replacements are not seen.
     */
    public void attach(RecyclerView rv, ScrollEndListener listener){
        recyclerView = rv;
        this.listener = listener;
        layoutManager = recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new InfiniteScrollListener(this, layoutManager));
    }
}
