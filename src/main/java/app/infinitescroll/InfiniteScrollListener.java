/*
 * On each scroll event, copies the item count and last visible position from the layout manager
 * into the shared InfiniteScroll state, then decides whether to call the listener's onScrollEnd.
 * It clears the loading flag once the count is no longer below previousTotal. It fires only when
 * the view nears the end of a list that has grown past previousTotal, then records that total.
 * InfiniteScroll.attach creates it with the view's own layout manager.
 */
package app.infinitescroll;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    public final InfiniteScroll controller;
    public final RecyclerView.LayoutManager layoutManager;


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        // Update the current scrolling data.
        controller.itemCount = layoutManager.getItemCount();
        // If the list shrank below the recorded total, previousTotal drops to three below the new
        // count so the end check can pass again, e.g. 40 shrinking to 20 gives 17.
        if (controller.previousTotal > controller.itemCount){
            controller.previousTotal = controller.itemCount - 3;
        }

        // Layout managers of any other kind leave lastVisiblePosition at its earlier value.
        if (layoutManager instanceof GridLayoutManager) {
            controller.lastVisiblePosition = ((GridLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
        } else if (layoutManager instanceof  LinearLayoutManager){
            controller.lastVisiblePosition = ((LinearLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisiblePositions =
                    new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastVisiblePositions);
            // A staggered grid reports one last position per span, and the largest is used, e.g.
            // {18, 20} gives 20.
            int maxSize = lastVisiblePositions[0];
            for (int i = 1; i < lastVisiblePositions.length; i++) {
                if (lastVisiblePositions[i] > maxSize) maxSize = lastVisiblePositions[i];
            }
            controller.lastVisiblePosition = maxSize;
        }

        // Check if the view is currently loading more data
        if (controller.itemCount > 3) {
            if (controller.previousTotal <= controller.itemCount) {
                if (controller.loading) {
                    controller.loading = false;
                    Log.i("InfiniteScroll", "Data fetched");
                }
            }

            // With 20 items and previousTotal 10, only positions 18 or 19 pass the check below.
            if (!controller.loading) {
                // If the last visible position is within the last three items
                // and new items arrived since the last load, the end of list has been reached.
                if (controller.lastVisiblePosition > (controller.itemCount - 3) && (controller.itemCount > controller.previousTotal)) {
                    if (controller.listener != null)  controller.listener.onScrollEnd();
                    Log.i("InfiniteScroll", "End Of List");
                    // Together with previousTotal, this keeps further scrolls from firing until
                    // the count grows past this total.
                    controller.loading = true;
                    // Remember the total for the next load
                    controller.previousTotal = controller.itemCount;
                }

            }
        }


    }

    public InfiniteScrollListener(InfiniteScroll controller, RecyclerView.LayoutManager layout){
        this.controller=controller;
        layoutManager = layout;
    }
}
