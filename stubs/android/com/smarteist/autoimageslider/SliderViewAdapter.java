// Stand-in for the auto image slider (com.smarteist.autoimageslider), not served by any registry.
// Supplies SliderView's pages: their count, and a holder built and bound for each position.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    final VH createPage(ViewGroup parent, int position) {
        VH holder = onCreateViewHolder(parent);
        onBindViewHolder(holder, position);
        return holder;
    }

    public static class ViewHolder {

        // Not public: Kotlin 1.7 would bind a holder's own `itemView` property to this field instead.
        final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
