/*
 * Fragment showing the user's orders as a paged, scrolling list. While attached, it is registered
 * as an order-list observer. It asks ModelController for page 1 when the view is built and for the
 * next page whenever scrolling reaches the last loaded row. Each answer arrives in
 * onOrderListReady, which appends rows, marks the end on an empty page, or retries the same page
 * after three seconds on a null answer. paging_position, isLast and mIsLoading are shared by the
 * scroll listener, that callback and swipe-to-refresh, which resets all three.
 */
package com.sb.sb_lite.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.sb.sb_lite.R;
import com.sb.sb_lite.adapters.OrderRecyclerViewAdapter;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.OrderResponse;
import com.sb.sb_lite.models.listener.IOrderListObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrdersActivity extends Fragment implements IOrderListObserver, SwipeRefreshLayout.OnRefreshListener {
    View view;
    /**
     * All orders loaded so far across pages, in arrival order; after each page the adapter is
     * handed this list.
     */
    ArrayList<OrderResponse> list_orders;
    private OrderRecyclerViewAdapter mOrdersAdapter;


    TextView count;

    ImageView progress ;

    SwipeRefreshLayout swipeRefresh;

    /**
     * isLast is set once an empty page arrives and stops further requests; mIsLoading blocks a
     * second scroll request while one is in flight.
     */
    boolean isLast = false ,mIsLoading = false;
    /**
     * Number of the next page to request, counting from 1.
     */
    int paging_position = 1 ;
    /**
     * Asks again for the page that failed.
     */
    private final Runnable retry = () -> ModelController.getInstance().requestOrderList(paging_position);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_page, container, false);
        list_orders = new ArrayList<>();
        mOrdersAdapter = new OrderRecyclerViewAdapter(view.getContext());

        count = view.findViewById(R.id.total);
        progress = view.findViewById(R.id.progress);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(view.getContext());
        // Leaving the screen recycles the rows, so a playing voice note stops and its player is released.
        mLayoutManager.setRecycleChildrenOnDetach(true);


        // requireNonNull throws if the fragment has no activity at this point.
        Glide.with(Objects.requireNonNull(getActivity())).asGif().load(R.drawable.progress_image).into(progress);
        //region init recyclerView
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mOrdersAdapter);
        //endregion
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mIsLoading)
                    return;

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                // For example, 5 rows visible from index 15 with 20 loaded gives 5 + 15 >= 20, so
                // the next page is requested.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    //End of the list reached

                    if (!isLast && !mIsLoading) {
                        ModelController.getInstance().requestOrderList(paging_position);
                        mIsLoading = true;
                    }
                }
            }
        });
        // Asks for page 1. The answer reaches onOrderListReady because onAttach, which runs before
        // onCreateView, has already registered this observer.
        ModelController.getInstance().requestOrderList(paging_position);

        return view;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registers for order-list callbacks while attached; onDetach removes the registration
        // again.
        ModelController.getInstance().attachToOrderListObservers(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ModelController.getInstance().detachFromOrderListObservers(this);
    }

    @Override
    public void onOrderListReady(List<OrderResponse> orderResponses) {


        // Moves the page forward first. A null result steps it back and, still loading, asks for the
        // same page again three seconds later; the retry is posted on this view, so it ends with it.
        paging_position++;
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);

        // An empty page means there are no more orders. mIsLoading stays true, which together with
        // isLast stops further scroll requests until a refresh.
        if (orderResponses != null) {
            if (orderResponses.size() == 0){
                isLast = true;
                return;
            }

            else {
                list_orders.addAll(orderResponses);
                mOrdersAdapter.setOrderList(list_orders);
                // Shows how many orders the list holds.
                count.setText(list_orders.size()+"");
            }
            } else {
            paging_position--;
            view.postDelayed(retry, 3000);
            return;
        }
        // Reached only after a non-empty page, letting the scroll listener ask for the next one.
        mIsLoading = false;

    }

    @Override
    public void onRefresh() {
        // Starts again from page 1 with an empty list, shown empty at once, and paging starts over.
        paging_position = 1;
        isLast = mIsLoading = false;
        // Drops a pending retry so it cannot request a page from before the reset.
        view.removeCallbacks(retry);
        list_orders.clear();
        mOrdersAdapter.notifyDataSetChanged();
        ModelController.getInstance().requestOrderList(paging_position);

    }
}
