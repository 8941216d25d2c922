/*
 * Creates the holders for the type-1 rows of a RecyclerView. createViewHolder maps item types 0 to
 * 5 each to a layout and a holder class, and every holder caches its child views by id for later
 * binding. Types 4 and 5 share NotesMoodHolder over different layouts. SurfaceBaseHolder sizes its
 * card from MainActivity's stored recycler height and screen density. TasksTargetsHolder shrinks
 * text when MainActivity.proEnabled is set, and StrokeFillHolder's switch writes straight into
 * WheelYourHappy's static middle flag.
 */
package app.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import ru.elravio.lifebalance12.MainActivity;
import ru.elravio.lifebalance12.R;
import ru.elravio.lifebalance12.WheelYourHappy;

public class Type1RowFactory {

    /**
     * Types outside 0 to 5 return null, so the adapter's view types must stay in that range.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder holder = null ;
        switch (itemType) {
            case 0:
                holder = new SurfaceBaseHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.row_type1_surfacebase, parent, false));
                break;
            case 1:
                holder = new StrokeFillHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.row_type1_stroke_and_fill_button, parent, false));
                break;
            case 2:
                holder = new NotesWheelHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.row_type1_noteswheel, parent, false));
                break;
            case 3:
                holder = new TasksTargetsHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.row_type1_taskstargets, parent, false));
                break;
            case 4:
                holder = new NotesMoodHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.row_type1_notesmood, parent, false));
                break;
            // Reuses NotesMoodHolder, so its notesMoodText and scrollView are found only if
            // row_type1_blankwyh declares the same ids; otherwise they are null.
            case 5:
                holder = new NotesMoodHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.row_type1_blankwyh, parent, false));
                break;
        }
        return holder;
    }

   public static class SurfaceBaseHolder extends RecyclerView.ViewHolder {

       public WheelYourHappy wheel;
       public CardView card;
       /**
        * Reads MainActivity.screenDensity and MainActivity.recyclerHeight when constructed, so
        * both must be set before the first type-0 row is created.
        */
       public SurfaceBaseHolder(View itemView) {

           super(itemView);
           wheel = itemView.findViewById(R.id.wyh);
           card = itemView.findViewById(R.id.cardsurfacebase);
           // Card height is the recycler height minus a density-dependent margin
           if ((int)(MainActivity.screenDensity*10) < 15) {
               card.getLayoutParams().height =
                       (int) (MainActivity.recyclerHeight - 42 * MainActivity.screenDensity);
           } else {
               // Together these two tests cover every value not caught above, so this branch
               // always runs when the first test fails.
               if (((int)(MainActivity.screenDensity*10) == 15)
                       || ((int)(MainActivity.screenDensity*10) > 15)){
                   card.getLayoutParams().height =
                           (int) (MainActivity.recyclerHeight - 38 * MainActivity.screenDensity);
               }
           }
       }
   }

    public static class StrokeFillHolder extends RecyclerView.ViewHolder {

        public RadioButton radioGreen;
        public RadioButton radioRed;
        public Button colorChooser;
        public Button buttonLeft;
        public Button buttonRight;
        public SwitchCompat switchOrange;

        /**
         * The switch listener is attached as each holder is built. Toggling the switch in any row
         * sets WheelYourHappy's static middle flag, which is shared by all holders.
         */
        public StrokeFillHolder(View itemView) {

            super(itemView);
            radioGreen = itemView.findViewById(R.id.radiobuttongreen);
            radioRed = itemView.findViewById(R.id.radiobuttonred);
            switchOrange = itemView.findViewById(R.id.switchorange);
            buttonLeft = itemView.findViewById(R.id.buttonleft);
            buttonRight = itemView.findViewById(R.id.buttonright);

            switchOrange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    // Calls setMiddleOn on the class rather than on this row's wheel, so the value
                    // is not tied to one item.
                    WheelYourHappy.setMiddleOn(value);
                }
            });
            colorChooser = itemView.findViewById(R.id.colorchose);
        }

        /**
         * The getters return the same references as the public fields; both give the views found
         * in the constructor.
         */
        public RadioButton getRadioGreen() {
            return radioGreen;
        }

        public Button getButtonLeft() {
            return buttonLeft;
        }

        public RadioButton getRadioRed() {
            return radioRed;
        }

        public Button getButtonRight() {
            return buttonRight;
        }

        public SwitchCompat getSwitchOrange() {
            return switchOrange;
        }
    }

    public static class NotesWheelHolder extends RecyclerView.ViewHolder {

        public EditText notesWheelText;
        public NestedScrollView scrollView;

        public NotesWheelHolder(View itemView) {

            super(itemView);
            notesWheelText = itemView.findViewById(R.id.noteswheeltext);
            scrollView = itemView.findViewById(R.id.nestedscrolview);
        }
    }

    public static class TasksTargetsHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public Button targetButton;
        public Button startDateTimeButton;
        public Button endDateTimeButton;
        public Button stateReadyButton;
        public EditText tasksTargetsText;
        public NestedScrollView scrollView;

        /**
         * title, targetButton, startDateTimeButton, endDateTimeButton and stateReadyButton must be
         * present in the layout, because the proEnabled block dereferences all of them.
         */
        public TasksTargetsHolder(View itemView) {

            super(itemView);
            title = itemView.findViewById(R.id.noteswheeltitle);
            targetButton = itemView.findViewById(R.id.noteswheeltarget);
            startDateTimeButton = itemView.findViewById(R.id.startdatetime);
            endDateTimeButton = itemView.findViewById(R.id.enddatetime);
            stateReadyButton = itemView.findViewById(R.id.stateready);
            tasksTargetsText = itemView.findViewById(R.id.taskstargetstext);
            scrollView = itemView.findViewById(R.id.nestedscrolview);

            if (MainActivity.proEnabled){
                // Halving the pixel value and passing it as sp keeps a 40 px title at 20 sp. On a
                // density-2 screen that draws it at about its inflated pixel size.
                title.setTextSize(title.getTextSize()/2);
                targetButton.setTextSize(targetButton.getTextSize()/2);
                startDateTimeButton.setTextSize(startDateTimeButton.getTextSize()/2);
                endDateTimeButton.setTextSize(endDateTimeButton.getTextSize()/2);
                stateReadyButton.setTextSize(stateReadyButton.getTextSize()/2);
            }
        }
    }

    public static class NotesMoodHolder extends RecyclerView.ViewHolder {

        public EditText notesMoodText;
        public NestedScrollView scrollView;

        /**
         * Used for both the notes-mood and the blank-wheel layouts, so the two fields depend on
         * which layout was inflated.
         */
        public NotesMoodHolder(View itemView) {

            super(itemView);
            notesMoodText = itemView.findViewById(R.id.notesmoodtext);
            scrollView = itemView.findViewById(R.id.nestedscrolview);
        }
    }
}
