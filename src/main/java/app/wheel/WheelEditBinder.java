/*
 * Binds the wheel-note row, keeping the store's data note in savedNote and laying out the field
 * from history mode, text editing and the read-only state. Outside history mode, editing enables
 * the field with the cursor at the end. Not editing shows a disabled dark gray preview, with the
 * entry hint when the note is empty. History mode always ends with a disabled field and shows the
 * not-filled hint when empty. saveText copies the field into savedNote, commitText writes it to
 * the store, and reloadText rereads it.
 */
package app.wheel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.callbacks.ItemCounter;
import app.recycler.Type1RowFactory;
import ru.elravio.lifebalance12.MainActivity;
import ru.elravio.lifebalance12.MoodDataStore;
import ru.elravio.lifebalance12.R;

public class WheelEditBinder implements ItemCounter {

    private MoodDataStore store;
    private MainActivity activity;
    private String savedNote;
    /**
     * The flag is static and shared: building any new instance clears a reset requested before it,
     * and the next bind of any instance consumes it.
     */
    private static boolean resetPending;
    private Type1RowFactory.NotesWheelHolder holder;

    public WheelEditBinder (Context context)  {
        super();
        activity = (MainActivity) context;
        store = MoodDataStore.getInstance();
        holder = null;
        savedNote = store.getDataNote();
        resetPending = false;
    }

    /**
     * The reset is deferred, so no view changes until bind runs.
     */
    public static void setResetPending (boolean resetPendingValue) {

        resetPending = resetPendingValue;

    }

    @Override
    public void bind(RecyclerView.ViewHolder holder) {

        // Cached for saveText, which dereferences null if called before any bind.
        this.holder = (Type1RowFactory.NotesWheelHolder) holder;

        // A pending reset empties both the field and savedNote before the branches below, so the
        // empty-note case and its hint apply in this same bind.
        if (resetPending) {

            this.holder.notesWheelText.setText(null);
            this.holder.notesWheelText.requestFocus();
            savedNote = null;
            resetPending = false;

        }

        this.holder.notesWheelText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        StringBuilder notes = new StringBuilder();

        if (!activity.isHistoryMode()) {

            if (activity.isTextEditing()) {
                // Null and empty notes are treated alike: both clear the text, and in editing mode
                // the hint is blank as well.
                if ((savedNote != null) && (!savedNote.equals(""))) {

                    this.holder.notesWheelText.setHint("");
                    notes.append(savedNote);
                    this.holder.notesWheelText.setText(notes);

                } else {

                    this.holder.notesWheelText.setText("");
                    this.holder.notesWheelText.setHint("");

                }

                // screenDensity 2.0 gives 20, which is above 15, so the taller area is chosen; 1.5
                // gives exactly 15, so the height is uiScale*265.
                if ((int) (MainActivity.screenDensity * 10) > 15) {

                    this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.screenDensity * 288);

                } else {

                    this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 265);

                }

                this.holder.scrollView.fullScroll(View.FOCUS_DOWN);
                this.holder.notesWheelText.setEnabled(true);
                this.holder.notesWheelText.setFocusable(true);
                this.holder.notesWheelText.setCursorVisible(true);
                this.holder.notesWheelText.setTextColor(Color.BLACK);
                this.holder.notesWheelText.requestFocus();
                this.holder.notesWheelText.setSelection(this.holder.notesWheelText.getText().toString().length());

            } else {

                if ((savedNote != null) && (!savedNote.equals(""))) {

                    this.holder.notesWheelText.setHint("");
                    notes.append(savedNote);
                    this.holder.notesWheelText.setText(notes);

                } else {

                    this.holder.notesWheelText.setText("");
                    this.holder.notesWheelText.setHint(R.string.hintwheeltext);

                }

                this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 489);
                this.holder.scrollView.fullScroll(View.FOCUS_UP);
                this.holder.scrollView.fullScroll(View.FOCUS_UP);
                // Focusing, putting the cursor at 0 and then disabling leaves the note shown from
                // its start but not editable.
                this.holder.notesWheelText.setEnabled(true);
                this.holder.notesWheelText.setFocusable(true);
                this.holder.notesWheelText.setCursorVisible(true);
                this.holder.notesWheelText.setTextColor(Color.DKGRAY);
                this.holder.notesWheelText.requestFocus();
                this.holder.notesWheelText.setSelection(0);
                this.holder.notesWheelText.setEnabled(false);

            }

        } else {

            if ((savedNote != null) && (!savedNote.equals(""))) {

                this.holder.notesWheelText.setHint("");
                notes.append(savedNote);
                this.holder.notesWheelText.setText(notes);

            } else {

                this.holder.notesWheelText.setText("");
                this.holder.notesWheelText.setHint(R.string.notenotfill);

            }

            // Both history branches end disabled. Read-only opening scrolls to the bottom and puts
            // the cursor after the last character; otherwise the field scrolls to the top with the
            // cursor at 0.
            if (!activity.shouldOpenReadOnly()) {

                this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 489);
                this.holder.scrollView.fullScroll(View.FOCUS_UP);
                this.holder.scrollView.fullScroll(View.FOCUS_UP);
                this.holder.notesWheelText.setEnabled(true);
                this.holder.notesWheelText.setFocusable(true);
                this.holder.notesWheelText.requestFocus();
                this.holder.notesWheelText.setCursorVisible(true);
                this.holder.notesWheelText.setSelection(0);
                this.holder.notesWheelText.setEnabled(false);
                this.holder.notesWheelText.setTextColor(Color.BLACK);

            } else {

                this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 489);
                this.holder.scrollView.fullScroll(View.FOCUS_DOWN);
                this.holder.notesWheelText.setEnabled(true);
                this.holder.notesWheelText.setFocusable(true);
                this.holder.notesWheelText.setCursorVisible(true);
                this.holder.notesWheelText.setTextColor(Color.BLACK);
                this.holder.notesWheelText.requestFocus();
                this.holder.notesWheelText.setSelection(this.holder.notesWheelText.getText().toString().length());
                this.holder.notesWheelText.setEnabled(false);

            }

        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    public void saveText() {

        // Reads only the view; the store stays unchanged until commitText runs.
        savedNote = holder.notesWheelText.getText().toString();

    }

    /**
     * Writes savedNote, which is the loaded note unless saveText or a reset ran since.
     */
    public void commitText() {

        store.setDataNote(savedNote);

    }

    /**
     * Drops any unsaved savedNote; the field shows the stored note from the next bind.
     */
    public void reloadText() {

        savedNote = store.getDataNote();

    }

}
