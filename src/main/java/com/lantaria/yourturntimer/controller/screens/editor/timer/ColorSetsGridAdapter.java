/*
 * Lays out colour sets as grid cells, one swatch per cell, and tracks the chosen set by id in
 * mSelectedId. setSelectedId lets the owner pick a set and learn its index for scrolling, while
 * tapping a cell notifies the Listener and then selects that set here. After either change every
 * cell is rebound, and each bind shows the marker only where the cell's id equals the stored one.
 */
package com.lantaria.yourturntimer.controller.screens.editor.timer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.model.colors.ColorSet;

import java.util.List;

public class ColorSetsGridAdapter extends RecyclerView.Adapter<ColorSetsGridAdapter.ViewHolder> {
    private List<ColorSet> mColorSets;
    private Listener mListener;
    /**
     * Null until a set is chosen; ids not present in the list leave every cell unmarked.
     */
    private String mSelectedId;

    public interface Listener {
        void onColorSetSelected(ColorSet colorSet);
    }

    public ColorSetsGridAdapter(List<ColorSet> colorSets, Listener listener) {
        mColorSets = colorSets;
        mListener = listener;
    }

    /**
     * Linear search for the first matching id, giving its index or -1 if the id or list is null or
     * no set matches; with ids x, y and "y" the result is 1. Cells are rebound in both outcomes so
     * a stale marker disappears.
     */
    public int setSelectedId(String id) {
        mSelectedId = id;

        if (mColorSets != null && mSelectedId != null) {
            for (int i = 0; i < mColorSets.size(); i++) {
                if (mColorSets.get(i).getId().equals(mSelectedId)) {
                    notifyDataSetChanged();
                    return i;
                }
            }
        }

        notifyDataSetChanged();
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.colorset_grid_item_view, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ColorSet colorSet = mColorSets.get(position);

        boolean selected = mSelectedId != null && mSelectedId.equals(colorSet.getId());
        // isLast is true only at position getItemCount() - 1, whose divider is hidden; in a 6-cell
        // grid that is position 5.
        holder.bindItem(colorSet, selected, position == getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return mColorSets == null ? 0 : mColorSets.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View mColorView;
        private View mSelectionView;
        private View mDividerView;

        ViewHolder(View itemView) {
            super(itemView);

            mColorView = itemView.findViewById(R.id.colorset_item_color_view);
            mSelectionView = itemView.findViewById(R.id.colorset_item_selection_view);
            mDividerView = itemView.findViewById(R.id.colorset_item_right_divider);
        }

        void bindItem(final ColorSet colorSet, boolean selected, boolean isLast) {
            mColorView.setBackgroundColor(colorSet.getBaseColor());
            mSelectionView.setVisibility(selected ? View.VISIBLE : View.GONE);
            mDividerView.setVisibility(isLast ? View.GONE : View.VISIBLE);

            // Order matters for callers: the listener runs before mSelectedId changes, and the
            // full rebind afterwards moves the marker from the old cell to the tapped one.
            mColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onColorSetSelected(colorSet);
                    }

                    mSelectedId = colorSet.getId();

                    notifyDataSetChanged();
                }
            });
        }
    }
}
