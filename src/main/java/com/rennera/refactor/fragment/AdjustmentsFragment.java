/*
 * Shows the edit session's visible filters in a horizontal list. When the user picks one, the
 * fragment asks the hosting AdjustmentActivity to open that filter's operation screen. The adapter
 * reports taps through onEvent, which expects a FilterOperation and passes it on through
 * onFilterSelected.
 */
package com.rennera.refactor.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.rennera.R;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.adapter.EditItemsAdapter;
import com.rennera.refactor.adapter.ItemEventListener;
import com.rennera.refactor.processing.FilterOperation;

public class AdjustmentsFragment extends BaseFragment implements ItemEventListener {

    @BindView(R.id.rclAdjustments) RecyclerView rclAdjustments;
    private LinearLayoutManager layoutManager;
    EditItemsAdapter adapter;

    @Override
    public void onEvent(Object data) {
        // Throws ClassCastException if the adapter sends anything other than a FilterOperation.
        onFilterSelected((FilterOperation) data);
    }

    public static AdjustmentsFragment newInstance(){
        return new AdjustmentsFragment();
    }

    /* Constructors */

    public AdjustmentsFragment() {
        super(R.layout.fragment_adjustments);
    }

    @Override
    protected void onAfterCreate() {
        setupList();
    }

    /* UI related (recyclerView) */

    private void setupList() {
        // Passes this fragment as the listener, so item events arrive in onEvent.
        adapter = new EditItemsAdapter(activity, EditSession.getInstance().getProcessor().getVisibleFilters(), this);
        layoutManager = new LinearLayoutManager(activity) {
            {
                setOrientation(HORIZONTAL);
            }
        };
        rclAdjustments.setLayoutManager(layoutManager);
        rclAdjustments.setAdapter(adapter);
    }

    /* Helpers */

    public void onFilterSelected(FilterOperation filter){
        getAdjustmentActivity().openOperationFragment(filter);
    }

    public AdjustmentActivity getAdjustmentActivity(){
        // Fails with ClassCastException when the host activity is not an AdjustmentActivity.
        return (AdjustmentActivity) activity;
    }

}
