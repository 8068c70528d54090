/*
 * Lets the user type a search text and submit it to look for containers, and styles the screen
 * from client settings held by the activity-scoped view model. onCreate registers observers on the
 * fragment's own lifecycle, so they are added once per fragment rather than once per view.
 * onCreateView applies the settings and wires up the input handling. submit hides the keyboard and
 * starts the search, and the view model publishes the results to this fragment and to
 * ContainersListFragment.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.containerSelect.vm.SelectContainerViewModel;
import com.fennenor.app.manager.AppColorsManager;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.ui.view.ContainerEditText;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.util.PopupMessage;
import com.squareup.picasso.Picasso;

public class SelectContainerFragment extends Fragment {

    @BindView(R.id.editText)
    ContainerEditText emailEditText;

    @BindView(R.id.nextButton)
    Button nextButton;

    @BindView(R.id.background)
    ScrollView background;

    @BindView(R.id.textView)
    ContainerTextView textView;

    @BindView(R.id.imageView)
    AppCompatImageView imageView;

    private SelectContainerViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(SelectContainerViewModel.class);

        // Only logs whether a token arrived; nothing else here reacts to it.
        viewModel.getContainerToken().observe(this, containerToken -> {
            Log.d("Fragment", "getContainerToken:" + (containerToken != null));
        });

        viewModel.getResponse().observe(this, availableContainersResponse -> {
            Log.d("Fragment:Response", ""+ availableContainersResponse.getResults().size());
            // An empty result list opens an error dialog; ContainersListFragment displays
            // non-empty results.
            if (availableContainersResponse.getResults().size() == 0) {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.select_container_account_not_found));
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_container, container, false);
        ButterKnife.bind(this, v);

        viewModel.getClientSettings().observe(getViewLifecycleOwner(), settings -> {
            // Each setting is applied only when it is present, so absent values keep the layout's
            // defaults.
            if (settings == null) return;

            if (!settings.getHolderLoadingColor().isEmpty()) {
                String loadingColorHex = settings.getHolderLoadingColor().get();
                try {
                    // An unknown color key is only logged, and the remaining settings are still
                    // applied.
                    SeiMaisApplication.getInstance().getAppColorsManager().update("PREF_SPINNER_COLOR", AppColor.get(loadingColorHex));
                } catch (AppColorsManager.UnknownColorKeyException uke) {
                    uke.printStackTrace();
                }
            }

            if (!settings.getHolderWelcomeMessage().isEmpty()) {
                textView.updateText(settings.getHolderWelcomeMessage().get());
            }

            if (!settings.getHolderTextColor().isEmpty()) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as one with no leading # that is not a known color name.
                textView.setTextColor(Color.parseColor(settings.getHolderTextColor().get()));
            }

            if (!settings.getHolderBackgroundColor().isEmpty()) {
                background.setBackgroundColor(Color.parseColor(settings.getHolderBackgroundColor().get()));
            }

            if (!settings.getHolderImageUrl().isEmpty()) {
                Picasso.with(getContext())
                        .load(ImageManager.getAbsolutePhotoUrl(settings.getHolderImageUrl().get()))
                        .error(R.drawable.logo)
                        .into(imageView);
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than three characters are needed: after typing abc the button stays
                // disabled, and the fourth character enables it.
                nextButton.setEnabled(s.length() > 3);
                Log.d("NEXT BUTTON", nextButton.isEnabled() ? "Enabled" : "Disabled");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailEditText.setOnEditorActionListener((v1, actionId, event) -> {
            // The keyboard's Done action submits the same way as the button and is consumed; other
            // actions fall through to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();


                return true;    // consume
            }

            return false;
        });

        return v;
    }

    @OnClick(R.id.nextButton)
    public void submit() {
        // This guard matters for the Done action, which calls submit directly, because a disabled
        // button receives no clicks.
        if (!nextButton.isEnabled()) return;

        View currentFocus = getActivity().getCurrentFocus();
        // The keyboard is hidden through the focused view's window token, so this step is skipped
        // when nothing has focus.
        if (currentFocus != null) {
            currentFocus.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        // The search sends the typed text together with the feature list from resources; the
        // results come back through the response observer registered in onCreate.
        viewModel.searchForContainers(emailEditText.getText().toString(), getResources().getStringArray(R.array.search_containers_with_features));
    }
}
