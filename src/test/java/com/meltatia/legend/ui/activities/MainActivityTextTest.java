package com.meltatia.legend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltatia.legend.ui.layouts.SquaredFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import text.intromaker.video.intro.R;

/** Main screen: the legend text, its counter, saving and recreation; the legend square. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTextTest {

    @Test
    public void quoteCounterSavingAndRecreation() {
        // Started as from the home screen, not in the Messenger reply flow.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = controller.get();
        List<String> quotes = Arrays.asList(activity.getResources().getStringArray(R.array.quotes));
        int max = activity.getResources().getInteger(R.integer.text_max_length);
        EditText text = activity.findViewById(R.id.etLegendText);
        TextView status = activity.findViewById(R.id.tvStatusText);

        // A quote in the Gibson font, counted against the limit.
        String quote = text.getText().toString();
        // The field starts with one of R.array.quotes, and that same text is in the project.
        assertTrue(quotes.contains(quote));
        assertEquals(quote, activity.sxDirectorInput.project.getLegendText());
        assertSame(Typeface.createFromAsset(activity.getAssets(), "fonts/Gibson-SemiBold.ttf"), text.getTypeface());
        // The counter shows characters left. For example, with a limit of 100 and a 30-character
        // quote it shows 70.
        assertEquals(String.valueOf(max - quote.length()), status.getText().toString());

        // A quote is replaced by a new one on recreation (the same may come up again by chance).
        for (int i = 0; i < 20 && quote.equals(text.getText().toString()); i++) {
            controller.recreate();
            activity = controller.get();
            text = activity.findViewById(R.id.etLegendText);
        }
        assertNotEquals(quote, text.getText().toString());
        assertTrue(quotes.contains(text.getText().toString()));
        String lastSaved = activity.sxDirectorInput.project.getLegendText();
        assertEquals(text.getText().toString(), lastSaved);

        // The counter follows typing.
        status = activity.findViewById(R.id.tvStatusText);
        text.setText("Hello");
        // "Hello" has 5 characters.
        assertEquals(String.valueOf(max - 5), status.getText().toString());

        // Blank text is not saved and the field gets the last saved text back.
        text.setText("   ");
        // Pausing is when the text is saved. Blank text is dropped, and the field is refilled with
        // the last saved text.
        controller.pause();
        assertEquals(lastSaved, activity.sxDirectorInput.project.getLegendText());
        assertEquals(lastSaved, text.getText().toString());
        controller.resume();

        // Pausing saves the typed text, which survives a recreation.
        text.setText("My own words");
        controller.pause();
        assertEquals("My own words", activity.sxDirectorInput.project.getLegendText());
        controller.resume();
        // The resume and recreate must bring back the saved text, not pick a new quote.
        controller.recreate();
        text = controller.get().findViewById(R.id.etLegendText);
        status = controller.get().findViewById(R.id.tvStatusText);
        assertEquals("My own words", text.getText().toString());
        // "My own words" has 12 characters.
        assertEquals(String.valueOf(max - 12), status.getText().toString());

        // Under a vertical scroller (height unspecified) the legend square keeps its ratio.
        SquaredFrameLayout square = controller.get().findViewById(R.id.lLegendSquare);
        square.setRatio(2, 1);
        // A height spec of 0 is UNSPECIFIED. With a 2:1 ratio and an exact width of 1000, the
        // height is 1000 / 2 = 500.
        square.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        assertEquals(500, square.getMeasuredHeight());
    }
}
