package com.fennenor.app.components.containerSelect.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennenor.app.R;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.components.containerSelect.vm.SelectContainerViewModel;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.ui.view.FullscreenLoadingLayout;
import com.fennenor.app.util.PopupMessage;

/**
 * Container ("account") picker. It owns the SelectContainerViewModel shared by its fragments: the
 * search screen, and the list of matches when the email belongs to several containers.
 */
public class SelectContainerActivity extends BaseActivity implements ApiCallback.InteractionListener {

    @BindView(R.id.fullscreen_loading)
    FullscreenLoadingLayout mFullscreenLoading;

    public static Intent getIntent(Context context) {
        return new Intent(context, SelectContainerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_select_container);
        ButterKnife.bind(this);

        SelectContainerViewModel viewModel = ViewModelProviders.of(this).get(SelectContainerViewModel.class);

        // The view model writes these LiveData fields directly during a search, so they are
        // created here first. init runs on every creation, so its callbacks reach this instance.
        viewModel.init(this, getResources().getStringArray(R.array.search_containers_with_features));
        viewModel.getUxData().observe(this, uxData -> mFullscreenLoading.setLoading(uxData.isLoading()));
        viewModel.getError().observe(this, error ->
                PopupMessage.showErrorDialog(this, getString(R.string.server_error)));
        viewModel.getResponse().observe(this, response -> {
            // One match is selected by the view model and none is reported by the search screen.
            if (response.getResults().size() > 1
                    && !(getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContainersListFragment)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ContainersListFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        // The chosen container is stored by now; the app starts over with it.
        viewModel.getSelectedContainer().observe(this, container -> NavigationManager.restart(this));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SelectContainerFragment())
                    .commit();
        }
    }

    /**
     * Without a container there is no home to go back to, so back leaves the app.
     */
    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Select Container";
    }
}
