/*
 * Checks three helpers as the app uses them. ColorUtil colours a plain view from its tag, and
 * SnackbarUtil's message-only snackbar hides on its own. FileUtil removes an older image sharing a
 * base name but leaves a file with no extension.
 */
package com.fennenor.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** The app's view and file helpers, on a screen and a folder as the app uses them. */
public class UtilsTest extends AppHost {

    @Test
    public void aTaggedPlainViewTakesItsColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View line = new View(activity);
        // The highlight tag string is expected to give the view the highlight colour as a
        // ColorDrawable background.
        line.setTag(activity.getString(R.string.tag_highlight_color));

        ColorUtil.replaceColorsByTag(line);
        assertEquals(SeiMaisApplication.getInstance().getColorUtil().getHighlightColor(),
                ((ColorDrawable) line.getBackground()).getColor());
    }

    @Test
    public void aMessageOnlySnackbarGoesAwayByItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only a message is passed, with no action.
        SnackbarUtil.showSnackbarWithAction(activity.findViewById(android.R.id.content), "Saved");
        // Idling lets the snackbar show before its text view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));

        // Ten seconds is well past Snackbar's short and long durations, so by then the snackbar
        // should be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void duplicateImagesGoWhileAFileWithoutExtensionStays() throws IOException {
        File folder = Files.createTempDirectory("images").toFile();
        // logo.png and logo.jpg share the base name "logo", while notes has no extension.
        File notes = new File(folder, "notes"), older = new File(folder, "logo.png"), newer = new File(folder, "logo.jpg");
        assertTrue(notes.createNewFile() && older.createNewFile() && newer.createNewFile());
        // The jpg is given the later time, so the png is the duplicate expected to go.
        assertTrue(older.setLastModified(1_000_000_000L) && newer.setLastModified(2_000_000_000L));

        // Expected to return true here, where one file is removed.
        assertTrue(FileUtil.removeDuplicateImages(folder));
        assertTrue(notes.exists());
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }
}
