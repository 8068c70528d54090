/*
 * Drives the container-selection screen with Robolectric by typing an email and clicking next,
 * then checking what each outcome leads to. The first test walks three outcomes in order: no match
 * opens a not-found dialog, one match goes straight to LandingActivity with that container's token
 * saved, and several matches show ContainersListFragment for the user to pick from. The second
 * test goes into the list and back twice and then counts the observers on the view model's
 * LiveData. Both tests share the mActivity field that the helpers read, so it must be built before
 * search or waitForLanding is called.
 */
package com.fennenor.app.components.containerSelect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.components.containerSelect.vm.SelectContainerViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SelectContainerActivityTest extends AppHost {

    /**
     * Reassigned on every buildActivity call; search and the list checks always act on the most
     * recently built screen.
     */
    private SelectContainerActivity mActivity;

    /**
     * Only fills the field and clicks next, without waiting, so each caller waits for its own
     * outcome: a dialog, a fragment or a started activity.
     */
    private void search(String email) {
        ((EditText) mActivity.findViewById(R.id.editText)).setText(email);
        mActivity.findViewById(R.id.nextButton).performClick();
    }

    /**
     * The landing screen has to be started and the chosen container's token stored in the
     * preferences; either check alone would pass if the token were saved without navigating.
     */
    private void waitForLanding(String containerToken) {
        nextStarted(LandingActivity.class);
        assertEquals(containerToken, SeiMaisApplication.getInstance().getAppPreferences().getContainerToken());
    }

    @Test
    public void anEmailFindsItsContainer() {
        mActivity = Robolectric.buildActivity(SelectContainerActivity.class).setup().get();
        TextView welcome = mActivity.findViewById(R.id.textView);
        // The label's text is polled until it shows the prompt before any input is typed.
        waitUntil(() -> welcome.getText().toString().equals("Type your email to find your account"));

        ((EditText) mActivity.findViewById(R.id.editText)).setText("abc");
        // Text that is not an email leaves next disabled, so it can't start a search.
        assertFalse(mActivity.findViewById(R.id.nextButton).isEnabled());

        search("nobody@example.com");
        // getLatestDialog returns the most recently created dialog; it stays null until the
        // not-found answer arrives.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.select_container_account_not_found),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // Dismissed so the dialog does not sit over the screen during the next search on the same
        // activity.
        dialog.dismiss();

        // One match is chosen at once.
        search("bruno@example.com");
        waitForLanding("acme-session-5f1c");
        // The start's empty-token topics are replaced by the chosen container's.
        assertEquals(List.of("2-5-0-acme-session-5f1c", "2-5-0-acme-session-5f1c-assets-version-update"),
                SeiMaisApplication.getInstance().getAppPreferences().getSubscribedChannels());

        // Several matches are listed; the user picks one.
        mActivity = Robolectric.buildActivity(SelectContainerActivity.class).setup().get();
        // A fresh screen is needed because the previous one has already moved on to the landing
        // screen.
        search("ana@example.com");
        waitUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContainersListFragment);
        GridView list = mActivity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the second match, which is why the expected token differs from the one in
        // the single-match case. A null view is enough because the click listener goes by
        // position.
        list.performItemClick(null, 1, 1);
        waitForLanding("globex-session-9a27");
    }

    /**
     * Reads LiveData's private mObservers map by reflection; its size is the number of observers
     * currently registered, whether active or not.
     */
    private static int observers(LiveData<?> data) {
        return ((SafeIterableMap<?, ?>) ReflectionHelpers.getField(data, "mObservers")).size();
    }

    @Test
    public void backFromTheListAndSearchingAgainLeavesNoObserversOfGoneViews() {
        mActivity = Robolectric.buildActivity(SelectContainerActivity.class).setup().get();
        // ViewModelProviders.of scoped to the activity returns the same instance the screen and
        // its fragments use, so the counts below are the ones the screen sees.
        SelectContainerViewModel viewModel = ViewModelProviders.of(mActivity).get(SelectContainerViewModel.class);
        // Two round trips, so observers left behind by each list or search view would add up and
        // push the counts above the expected 2 and 1.
        for (int i = 0; i < 2; i++) {
            search("ana@example.com");
            waitUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContainersListFragment);
            mActivity.findViewById(R.id.systemBackButton).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // pops, and lets ButterKnife take clicks again
        }
        // The screen's own, the search screen's and none from the two lists or the search screen's gone views.
        assertEquals(2, observers(viewModel.getResponse()));
        assertEquals(1, observers(viewModel.getClientSettings()));
    }
}
