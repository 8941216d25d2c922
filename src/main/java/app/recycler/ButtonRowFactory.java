/*
 * Builds the RecyclerView holder for the button row. createViewHolder inflates row_type2_button
 * for item type 0 and wraps it in ButtonRowHolder. The holder looks up each child view once, so
 * binding code can reach them as public fields. When MainActivity.proEnabled is true at
 * construction time, the holder also shrinks several text sizes.
 */
package app.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import ru.elravio.lifebalance12.MainActivity;
import ru.elravio.lifebalance12.R;

public class ButtonRowFactory {

    /**
     * Only itemType 0 is handled; any other value returns null, so callers must map this row to
     * type 0.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder holder = null ;

        switch (itemType) {
            case 0:
                // Inflating with attachToRoot false lets RecyclerView attach the view itself,
                // while the parent still supplies its layout params.
                holder = new ButtonRowHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.row_type2_button, parent, false));
                break;
        }
        return holder;
    }

    public static class ButtonRowHolder extends RecyclerView.ViewHolder {

        public TextView headerDate;
        public TextView middleBalance;
        public TextView left;
        public TextView right;
        public TextView symbols;
        public Button button1;
        public Button button2;
        public Button dateButton;
        public Button historyButton;
        public Button slideshowButton;
        public Button keyboardReturnButton;
        public AppCompatSeekBar playtimeSeekBar;
        public TextView playtimeTextView;
        public View firstPanel;
        public View secondPanel;

        /**
         * findViewById returns null for an id the layout lacks. The proEnabled block dereferences
         * headerDate, middleBalance, button1, button2 and playtimeTextView, so those ids must
         * exist in the layout.
         */
        public ButtonRowHolder(View itemView) {
            super(itemView);
            headerDate = itemView.findViewById(R.id.headerdate);
            middleBalance = itemView.findViewById(R.id.middlebalance);
            left = itemView.findViewById(R.id.left);
            right = itemView.findViewById(R.id.right);
            symbols = itemView.findViewById(R.id.symbols);
            button1 = itemView.findViewById(R.id.button1);
            historyButton = itemView.findViewById(R.id.buttonhistory);
            button2 = itemView.findViewById(R.id.button2);
            dateButton = itemView.findViewById(R.id.button_date);
            playtimeSeekBar = itemView.findViewById(R.id.playtime_seekbar);
            playtimeTextView = itemView.findViewById(R.id.playtime_in_sec_textview);
            slideshowButton = itemView.findViewById(R.id.button_slideshow);
            keyboardReturnButton = itemView.findViewById(R.id.button_keyboard_return);
            firstPanel = itemView.findViewById(R.id.firstpanel);
            secondPanel = itemView.findViewById(R.id.secondpanel);

            if (MainActivity.proEnabled){
                // getTextSize returns pixels, while setTextSize(float) takes sp. On a density-3
                // screen, a 48 px header therefore becomes 16 sp, and the buttons use 2.7 while
                // the playtime text uses 3.2 as the divisor.
                headerDate.setTextSize(headerDate.getTextSize()/3);
                middleBalance.setTextSize(middleBalance.getTextSize()/3);
                button1.setTextSize(button1.getTextSize()/2.7f);
                button2.setTextSize(button2.getTextSize()/2.7f);
                playtimeTextView.setTextSize(playtimeTextView.getTextSize()/3.2f);
            }
        }
    }
}
