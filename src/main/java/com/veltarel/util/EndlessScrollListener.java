/*
 * A RecyclerView scroll listener, for a LinearLayoutManager, that asks its subclass to load the
 * next page once the end of the list is in view. The subclass reports its loading and last-page
 * state, and either one suppresses the request.
 */
package com.veltarel.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleCount = layoutManager.getChildCount();
        int total = layoutManager.getItemCount();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();

        if(isLoading() || isLastPage()){
            return;
        }

        // With 5 items visible from position 15 out of 20, 5 + 15 = 20 >= 20, so a page loads.
        // firstVisible is -1 when nothing is shown, and lists of fewer than 10 items never page.
        // The check repeats on each scroll callback until isLoading() returns true.
        if((visibleCount + firstVisible) >= total && firstVisible >= 0 && total >= 10){
            loadNextPage();
        }

    }

    protected abstract void loadNextPage();

    public abstract  boolean isLoading();

    public abstract boolean isLastPage();

}
