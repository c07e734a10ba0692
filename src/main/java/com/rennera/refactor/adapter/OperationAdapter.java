/*
 * Shows one slider row per FilterParameter, labelled from its label resource, with a
 * RenneraSeekbar set from the parameter's current value, range and default. Slider changes go
 * through notifyValueChanged to the ValueChangeListener together with the parameter they belong
 * to. When the list holds exactly one parameter, the label is hidden and the slider is moved to
 * the vertical center of its row.
 */
package com.rennera.refactor.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennera.R;
import com.rennera.refactor.RenneraSeekbar;
import com.rennera.refactor.processing.FilterParameter;
import com.rennera.utils.customviews.CustomProximaBoldTextview;

import java.util.List;

public class OperationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ValueChangeListener listener;
    /**
     * Held by reference and read at bind and count time.
     */
    List<FilterParameter> items;

    public OperationAdapter(List<FilterParameter> operations, ValueChangeListener listener) {
        this.items = operations;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.item_operation_slider, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = ((ViewHolder) holder);
        final FilterParameter item = items.get(position);
        viewHolder.txtLabel.setText(item.getLabelRes());
        // equals on boxed values is true only when the types match too, e.g. a Double default of
        // 0.0 against a Double min of 0.0; then 0.0 is passed to configure, otherwise -1.0.
        boolean isDoubleLined = item.getDefaultValue().equals(item.getMin()) || item.getDefaultValue().equals(item.getMax());
        // The casts need value, min, max and default to be Double, or a ClassCastException
        // follows; the format string shows one decimal place.
        viewHolder.seekBar.configure((Double) item.getValue(), 1.0, isDoubleLined ? 0.0 : -1.0, (Double) item.getMax(), (Double) item.getMin(), "%.01f", (Double) item.getDefaultValue(), (val) -> {notifyValueChanged(item, val);});
        if (items.size() == 1) {
            // a single slider has no label, so center it vertically in the layout
            viewHolder.txtLabel.setVisibility(View.GONE);
            ConstraintSet set = new ConstraintSet();
            // Cloning copies the current constraints, so only the seek bar's vertical ones change
            // before applyTo writes them back.
            set.clone(viewHolder.lytConstraint);
            set.clear(R.id.seekBar, ConstraintSet.TOP);
            set.connect(R.id.seekBar, ConstraintSet.BOTTOM, R.id.lytConstraint, ConstraintSet.BOTTOM);
            set.connect(R.id.seekBar, ConstraintSet.TOP, R.id.lytConstraint, ConstraintSet.TOP);
            set.applyTo(viewHolder.lytConstraint);
        }

    }

    private void notifyValueChanged(FilterParameter item, Double val) {
        Log.d("EEKVAL", "" +val);
        // The boxed value is unboxed into the listener's double parameter.
        listener.onValueChanged(item, val);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * ButterKnife.bind sets these fields through OperationAdapter$ViewHolder_ViewBinding, which
     * writes them directly, so they cannot be private.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txtLabel)
        CustomProximaBoldTextview txtLabel;
        @BindView(R.id.seekBar)
        RenneraSeekbar seekBar;
        @BindView(R.id.lytConstraint)
        ConstraintLayout lytConstraint;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public interface ValueChangeListener {
        void onValueChanged(FilterParameter operation, double value);
    }
}
