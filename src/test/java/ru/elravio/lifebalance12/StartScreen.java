/*
 * Renders the started screen into a PNG file and echoes its visible texts. showScreen draws the
 * decor view, then lays the wheel's frame over it inside the list's window rectangle. print walks
 * the list's view tree depth first.
 */
package ru.elravio.lifebalance12;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * The README's start: launches MainActivity under Robolectric, prints what the screen shows and
 * saves it as target/screen.png. Robolectric composites no SurfaceView content, so the wheel is
 * drawn into the picture at its view's place through its own drawWheel, as a device's compositor
 * would show it.
 */
public class StartScreen extends AppTest {

    @Test
    public void showScreen() throws Exception {
        start();
        WheelYourHappy wheel = wheel();
        // The wheel card fills the list, so the screen is taken scrolled to the button row below it.
        row(2);
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        int[] at = new int[2];
        View list = activity.getWheelList();
        list.getLocationInWindow(at);
        // The clip limits the overlaid wheel frame to the list's bounds, so any part of the wheel
        // that lies outside the list after the scroll is not painted.
        canvas.clipRect(at[0], at[1], at[0] + list.getWidth(), at[1] + list.getHeight());
        // The array is reused: it now holds the wheel's own window offset rather than the list's,
        // so the frame is placed where the wheel view sits.
        wheel.getLocationInWindow(at);
        canvas.drawBitmap(frame(wheel), at[0], at[1], null);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        print(activity.getWheelList());
        System.out.println("Saved target/screen.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }

    /**
     * Prints the text of every non-empty TextView, depth first. A view that is not VISIBLE is
     * skipped together with its whole subtree, so hidden panels add no lines.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
