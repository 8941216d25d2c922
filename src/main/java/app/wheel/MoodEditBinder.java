/*
 * Binds the mood-note row, showing a note held in savedNote that is loaded from the MoodDataStore
 * singleton. Each bind picks a layout from history mode, store.canGoNext(2), text editing and the
 * read-only state. Only the live, editing case leaves the field enabled for typing. Edits reach
 * the store in two steps: saveText copies the field into savedNote, and commitText writes
 * savedNote to the store. reloadText replaces savedNote with the stored note.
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

public class MoodEditBinder implements ItemCounter {

    private MoodDataStore store;
    private MainActivity activity;
    private String savedNote;
    /**
     * The flag is static, so every instance shares it, and constructing a binder clears a reset
     * that was requested earlier.
     */
    private static boolean resetPending;
    private Type1RowFactory.NotesMoodHolder holder;

    public MoodEditBinder (Context context)  {
        super();
        activity = (MainActivity) context;
        store = MoodDataStore.getInstance();
        holder = null;
        savedNote = store.getMoodNote();
        resetPending = false;
    }

    /**
     * Asks the next bind of any instance to empty the field and drop savedNote before laying it
     * out.
     */
    public static void setResetPending (boolean resetPendingValue) {

        resetPending = resetPendingValue;

    }

    @Override
    public void bind(RecyclerView.ViewHolder holder) {

        // The holder is kept so saveText and clearInput can read it; calling either before any
        // bind dereferences null.
        this.holder = (Type1RowFactory.NotesMoodHolder) holder;

        if (resetPending) {

            this.holder.notesMoodText.setText(null);
            this.holder.notesMoodText.requestFocus();
            savedNote = null;
            resetPending = false;

        }

        this.holder.notesMoodText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        StringBuilder notes = new StringBuilder();

        // Live entry that store.canGoNext(2) rejects; this is the only case where the field can
        // stay enabled for typing.
        if (!activity.isHistoryMode() &&  (!store.canGoNext(2))) {

            // When not editing, the field is focused with the cursor at 0 and then disabled,
            // giving a dark gray preview. A null or empty note shows the entry hint instead.
            if (!activity.isTextEditing()) {

                if ((savedNote != null) && (!savedNote.equals(""))) {

                    this.holder.notesMoodText.setHint("");
                    notes.append(savedNote);
                    this.holder.notesMoodText.setText(notes);

                } else {

                    this.holder.notesMoodText.setText("");
                    this.holder.notesMoodText.setHint(R.string.hintmoodtext);

                }

                this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 489);
                this.holder.scrollView.fullScroll(View.FOCUS_UP);
                this.holder.scrollView.fullScroll(View.FOCUS_UP);

                this.holder.notesMoodText.setEnabled(true);
                this.holder.notesMoodText.setFocusable(true);
                this.holder.notesMoodText.requestFocus();
                this.holder.notesMoodText.setCursorVisible(true);
                this.holder.notesMoodText.setSelection(0);
                this.holder.notesMoodText.setEnabled(false);
                this.holder.notesMoodText.setTextColor(Color.DKGRAY);

            } else {

                if ((savedNote != null) && (!savedNote.equals(""))) {

                    this.holder.notesMoodText.setHint("");
                    notes.append(savedNote);
                    this.holder.notesMoodText.setText(notes);

                } else {

                    this.holder.notesMoodText.setText("");
                    this.holder.notesMoodText.setHint("");

                }

                // The density threshold picks the area height: screenDensity 2.0 gives 20, which
                // is above 15, so the height is uiScale*288; 1.5 gives exactly 15, so the height
                // is uiScale*265. Both are shorter than the 489-based preview height.
                if ((int) (MainActivity.screenDensity * 10) > 15) {

                    this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 288);

                } else {

                    this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 265);

                }

                this.holder.scrollView.fullScroll(View.FOCUS_DOWN);
                this.holder.notesMoodText.setEnabled(true);
                this.holder.notesMoodText.setFocusable(true);
                this.holder.notesMoodText.setCursorVisible(true);
                this.holder.notesMoodText.setTextColor(Color.BLACK);
                this.holder.notesMoodText.requestFocus();
                this.holder.notesMoodText.setSelection(this.holder.notesMoodText.getText().toString().length());

            }

        } else if (((!activity.isHistoryMode() && store.canGoNext(2)) || activity.isHistoryMode())) {

            // Reached in history mode or when canGoNext(2) holds, the only cases the first test
            // leaves. Here an empty note shows the not-filled hint rather than the entry hint.
            if ((savedNote != null) && (!savedNote.equals(""))) {

                this.holder.notesMoodText.setHint("");
                notes.append(savedNote);
                this.holder.notesMoodText.setText(notes);

            } else {

                this.holder.notesMoodText.setText("");
                this.holder.notesMoodText.setHint(R.string.notenotfill);

            }

            // Both branches end disabled. Without read-only opening the field scrolls to the top
            // with the cursor at 0; with it, the field scrolls to the bottom with the cursor after
            // the last character.
            if (!activity.shouldOpenReadOnly()) {

                this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 489);
                this.holder.scrollView.fullScroll(View.FOCUS_UP);
                this.holder.scrollView.fullScroll(View.FOCUS_UP);
                this.holder.notesMoodText.setEnabled(true);
                this.holder.notesMoodText.setFocusable(true);
                this.holder.notesMoodText.requestFocus();
                this.holder.notesMoodText.setCursorVisible(true);
                this.holder.notesMoodText.setSelection(0);
                this.holder.notesMoodText.setEnabled(false);
                this.holder.notesMoodText.setTextColor(Color.BLACK);

            } else {

                this.holder.scrollView.getLayoutParams().height = (int) (MainActivity.uiScale * 489);
                this.holder.scrollView.fullScroll(View.FOCUS_DOWN);
                this.holder.notesMoodText.setEnabled(true);
                this.holder.notesMoodText.setFocusable(true);
                this.holder.notesMoodText.setCursorVisible(true);
                this.holder.notesMoodText.setTextColor(Color.BLACK);
                this.holder.notesMoodText.requestFocus();
                this.holder.notesMoodText.setSelection(this.holder.notesMoodText.getText().toString().length());
                this.holder.notesMoodText.setEnabled(false);

            }

        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    public void saveText() {

        // Copies the field into memory only; the store changes when commitText runs.
        savedNote = holder.notesMoodText.getText().toString();

    }

    /**
     * Writes whatever savedNote holds, which is the loaded note unless saveText or a clear ran
     * since.
     */
    public void commitText() {

        store.setMoodNote(savedNote);

    }

    /**
     * Unlike setResetPending, this clears the bound field at once, so it needs a prior bind.
     */
    public void clearInput() {

        holder.notesMoodText.setText(null);
        holder.notesMoodText.requestFocus();
        savedNote = null;

    }

    /**
     * Replaces any unsaved savedNote with the stored note; the field shows it from the next bind.
     */
    public void reloadText() {

        savedNote = store.getMoodNote();

    }

}
