/*
 * Ties twelve long and twelve short label fields to the label lists held statically on
 * MainActivity. The constructor fills each field with a default label and then overwrites it with
 * any saved title. It also starts a loop that reruns every 10 ms while MainActivity.settingsOpen
 * holds. Each tick either restores the defaults or copies field text into the saved titles and
 * displayed labels, then hands the short labels to WheelYourHappy and asks for a redraw.
 */
package app.wheel;

import android.content.Context;
import android.os.Handler;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import ru.elravio.lifebalance12.MainActivity;
import ru.elravio.lifebalance12.R;
import ru.elravio.lifebalance12.WheelYourHappy;

public class LineFieldsController {

	private MainActivity activity;
	private List<EditText> lineFields = new ArrayList<EditText>();
	private List<EditText> shortFields = new ArrayList<EditText>();
	private RadioButton normalModeRadio;
	private RadioButton resetModeRadio;
	private boolean resetMode;
	private List<String> longTexts;
	private List<String> shortTexts;

	/**
	 * The context must be a MainActivity whose layout holds the ln0–ln11, sh0–sh11 and radio
	 * views, or the cast fails.
	 */
	public LineFieldsController (Context context) {

		activity = (MainActivity) context;
		resetMode = false;

		// Attach To Long Fields

		lineFields.add(0, activity.findViewById(R.id.ln0));
		lineFields.add(1, activity.findViewById(R.id.ln1));
		lineFields.add(2, activity.findViewById(R.id.ln2));
		lineFields.add(3, activity.findViewById(R.id.ln3));
		lineFields.add(4, activity.findViewById(R.id.ln4));
		lineFields.add(5, activity.findViewById(R.id.ln5));
		lineFields.add(6, activity.findViewById(R.id.ln6));
		lineFields.add(7, activity.findViewById(R.id.ln7));
		lineFields.add(8, activity.findViewById(R.id.ln8));
		lineFields.add(9, activity.findViewById(R.id.ln9));
		lineFields.add(10, activity.findViewById(R.id.ln10));
		lineFields.add(11, activity.findViewById(R.id.ln11));

		// Attach To Short Fields

		shortFields.add(0, activity.findViewById(R.id.sh0));
		shortFields.add(1, activity.findViewById(R.id.sh1));
		shortFields.add(2, activity.findViewById(R.id.sh2));
		shortFields.add(3, activity.findViewById(R.id.sh3));
		shortFields.add(4, activity.findViewById(R.id.sh4));
		shortFields.add(5, activity.findViewById(R.id.sh5));
		shortFields.add(6, activity.findViewById(R.id.sh6));
		shortFields.add(7, activity.findViewById(R.id.sh7));
		shortFields.add(8, activity.findViewById(R.id.sh8));
		shortFields.add(9, activity.findViewById(R.id.sh9));
		shortFields.add(10, activity.findViewById(R.id.sh10));
		shortFields.add(11, activity.findViewById(R.id.sh11));

		normalModeRadio = activity.findViewById(R.id.radioButtonNormalMode);
		resetModeRadio = activity.findViewById(R.id.radioButtonResetMode);

		// Set To Default Long Text

		longTexts = MainActivity.defaultLongLabels;

		// Set TO Default Short Text

		shortTexts = MainActivity.defaultShortLabels;

		// Both default lists must hold at least 12 entries; entry i goes to field i.
		for (int i = 0; i < 12; i++) {

			lineFields.get(i).setText(longTexts.get(i));
			shortFields.get(i).setText(shortTexts.get(i));

		}

		// Laod Saved Titles If Available

		int counter = 0;

		// Saved titles replace the defaults position by position. An empty list keeps every
		// default, a list of 5 replaces fields 0–4, and more than 12 entries would index past the
		// last field.
		for (String s : MainActivity.longTitles) {

			lineFields.get(counter).setText(s);
			counter ++;

		}

		counter = 0;

		for (String s : MainActivity.shortTitles) {

			shortFields.get(counter).setText(s);
			counter ++;

		}

		// The Handler binds to the looper of the thread running this constructor, so every tick
		// runs on that thread after the constructor returns.
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {

				resetMode = resetModeRadio.isChecked();

				if (resetMode) {

					resetModeRadio.setChecked(true);
					normalModeRadio.setChecked(false);

				} else {

					resetModeRadio.setChecked(false);
					normalModeRadio.setChecked(true);

				}

				// Reset path: fresh copies of the defaults become the label lists, so later writes
				// to the labels leave the default lists untouched, and every field shows its
				// default.
				if (resetMode) {

					MainActivity.longLabels = new ArrayList<String>(MainActivity.defaultLongLabels);
					MainActivity.shortLabels = new ArrayList<String>(MainActivity.defaultShortLabels);

					int counter = 0;

					for (EditText e : lineFields) {

						e.setText(MainActivity.longLabels.get(counter));
						counter ++;

					}

					counter = 0;

					for (EditText e : shortFields) {

						e.setText(MainActivity.shortLabels.get(counter));
						counter ++;

					}

				} else {

					// Normal path: the text of field i is written into longTitles and shortTitles
					// at index i, so both lists must already hold 12 entries. Each title is then
					// copied into the label list at the same index.
					int counter = 0;

					for (EditText e : lineFields) {

						MainActivity.longTitles.set(counter, e.getText().toString());
						counter ++;

					}

					counter = 0;

					for (EditText e : shortFields) {

						MainActivity.shortTitles.set(counter, e.getText().toString());
						counter ++;

					}

					if (MainActivity.shortTitles != null) {

						counter = 0;

						for (String s : MainActivity.longTitles) {

							MainActivity.longLabels.set(counter, s);
							counter ++;

						}

						counter = 0;

						for (String s : MainActivity.shortTitles) {

							MainActivity.shortLabels.set(counter, s);
							counter ++;

						}

					}

				}

				// Forcing normal mode after every tick makes a reset one-shot: a reset tick puts
				// the defaults in the fields, and the next tick takes the normal path and saves
				// those defaults as titles.
				resetModeRadio.setChecked(false);
				normalModeRadio.setChecked(true);
				LineFieldsController.this.resetMode = false;
				WheelYourHappy.setListTypeShort(MainActivity.shortLabels);
				WheelYourHappy.requestRedraw();

				// The loop ends at the first tick that finds settingsOpen false, and that last
				// tick still saves and redraws.
				if (MainActivity.settingsOpen) handler.postDelayed(this, 10);

			}

		});

	}

}
