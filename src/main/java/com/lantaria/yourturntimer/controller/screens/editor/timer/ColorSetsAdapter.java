/*
 * Shows the colour sets as a list of swatches and keeps one set marked as selected by its id. The
 * marking can come from outside through setSelectedId, or from a tap on a swatch, which also
 * reports the set to the Listener. Both paths store the id in mSelectedId and rebind every row,
 * and each bind compares the row's id with it to decide whether the marker shows.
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

public class ColorSetsAdapter extends RecyclerView.Adapter<ColorSetsAdapter.ViewHolder> {
    private List<ColorSet> mColorSets;
    private Listener mListener;
    /**
     * Id of the selected set, or null for none; an id that matches no set marks no row.
     */
    private String mSelectedId;

    public interface Listener {
        void onColorSetSelected(ColorSet colorSet);
    }

    public ColorSetsAdapter(List<ColorSet> colorSets, Listener listener) {
        mColorSets = colorSets;
        mListener = listener;
    }

    /**
     * Returns the index of the first set with this id, or -1 when the id or list is null or
     * nothing matches; for ids a, b, c and "c" it returns 2. Every path rebinds all rows, so an
     * old marker is cleared even without a match.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.colorset_item_view, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ColorSet colorSet = mColorSets.get(position);

        boolean selected = mSelectedId != null && mSelectedId.equals(colorSet.getId());
        // Only the final row hides its right divider: with 5 sets, position 4 gets isLast true.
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

            // The listener hears the tap first; then the adapter takes the id as its own selection
            // and rebinds all rows, which hides the marker on the row chosen before.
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
