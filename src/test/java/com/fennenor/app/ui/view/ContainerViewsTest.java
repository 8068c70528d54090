/*
 * Places three of the app's custom views on a bare Activity and checks behaviour that only shows
 * once they are laid out or used. These are the autofit text view's height after its text wraps,
 * the separate backgrounds of rounded buttons, and a spinner choice made without any selection
 * listener. RxJava hooks set by a test are reset after it.
 */
package com.fennenor.app.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The app's container views on a screen, as its layouts use them. */
public class ContainerViewsTest extends AppHost {

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /**
     * Builds and sets up a plain Activity so the views get a window and a theme.
     */
    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * NATIVE graphics mode measures text with real fonts, so a long string really wraps within 300
     * px.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWrapContentAutofitTextGrowsWhenNewTextWraps() {
        Activity activity = screen();
        ContainerAutofitTextView text = new ContainerAutofitTextView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(text, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        text.setText("Assets");
        shadowOf(Looper.getMainLooper()).idle();
        // One line's height is read from the layout params, so the view is expected to write its
        // own height there after layout.
        int oneLine = text.getLayoutParams().height;

        text.setText("Assets version 0a1b2c3d4e downloaded on the eighteenth of December");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.getLineCount() > 1);
        // The height must be whole lines: if one line gave 40 px and the text wraps to 3 lines,
        // the height must be 120.
        assertEquals(text.getLineCount() * oneLine, text.getLayoutParams().height);
    }

    @Test
    public void disablingOneRoundedButtonLeavesTheOthersColour() {
        Activity activity = screen();
        AttributeSet rounded = Robolectric.buildAttributeSet().addAttribute(R.attr.roundedCorners, "true").build();
        ContainerButton first = new ContainerButton(activity, rounded);
        ContainerButton second = new ContainerButton(activity, rounded);
        // This is the second button's colour before the first is touched.
        int colour = ((GradientDrawable) second.getBackground()).getColor().getDefaultColor();

        // If the two buttons shared one background drawable, disabling the first would recolour
        // the second. The test expects each button to keep its own.
        first.setEnabled(false);
        assertEquals(colour, ((GradientDrawable) second.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aSpinnerWithoutAListenerTakesThePick() {
        // Runs io work in place so the pick completes during the idle below.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Any error RxJava cannot deliver lands here, so a crash during the pick fails the test
        // instead of being lost.
        RxJavaPlugins.setErrorHandler(failure::set);
        Activity activity = screen();
        ContainerSpinner spinner = new ContainerSpinner(activity);
        spinner.setHint("Team");
        activity.setContentView(spinner);
        spinner.setList(new ArrayList<>(List.of("Red", "Blue")));

        // The click opens a dialog holding the list, where position 1 is "Blue".
        spinner.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // No listener was set, so the pick must complete without raising an error.
        assertNull(failure.get());
        assertEquals("Blue", spinner.getSelectedItem());
    }
}
