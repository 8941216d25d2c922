/*
 * Declares the item count and the binding of one RecyclerView holder.
 */
package app.adapter.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemCounter {

    int getItemCount();
    void bind(RecyclerView.ViewHolder holder);
}
