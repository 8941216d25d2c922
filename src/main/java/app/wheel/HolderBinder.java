package app.wheel;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.callbacks.ItemCounter;
import app.recycler.Type1RowFactory;
import ru.elravio.lifebalance12.MainActivity;
import ru.elravio.lifebalance12.WheelYourHappy;

/**
 * Keeps the most recently bound surface holder in a public field, replaced on each bind, and
 * always reports zero items.
 */
public class HolderBinder implements ItemCounter {

    public Type1RowFactory.SurfaceBaseHolder holder;

    public HolderBinder (Context context)  {

        MainActivity activity = (MainActivity) context;

    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder) {

        this.holder =  (Type1RowFactory.SurfaceBaseHolder) viewHolder;

        WheelYourHappy holderWheel = this.holder.wheel;

    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
