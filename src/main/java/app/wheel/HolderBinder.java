/*
 * Stores each bound view holder cast to SurfaceBaseHolder, so binding any other holder type throws
 * ClassCastException; it reports zero items and ignores its context.
 */
package app.wheel;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.callbacks.ItemCounter;
import app.recycler.Type1RowFactory;

public class HolderBinder implements ItemCounter {

    public Type1RowFactory.SurfaceBaseHolder holder;

    public HolderBinder (Context context)  {

    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder) {

        this.holder =  (Type1RowFactory.SurfaceBaseHolder) viewHolder;

    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
