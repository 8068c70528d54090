/*
 * Shows a download screen for a gamelet, or for a battle's gamelet, while the current gamelet
 * package is fetched, then replaces that screen with a web view running the package. onCreate
 * builds the fragment and asks the container service for packages; a usable answer leads to
 * download, and any failure leads to onDownloadFailed, which shows an error and closes the screen.
 * DownloadFragment receives progress and completion from here, and through the listener methods it
 * learns whether the download finished and asks for openGamelet.
 */
package com.fennenor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.api.response.PackagesResponse;
import com.fennenor.app.api.services.ContainerService;
import com.fennenor.app.api.services.FileDownloadService;
import com.fennenor.app.fragments.DownloadFragment;
import com.fennenor.app.manager.FileDownloadManager;
import com.fennenor.app.model.Battle;
import com.fennenor.app.model.Gamelet;
import com.fennenor.app.ui.view.Html5Webview;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Host of DownloadFragment: shows a gamelet, or for a battle its intro, while the latest gamelet
 * package downloads and unzips into the packages folder; play then opens the gamelet page.
 */
public class GameletActivity extends BaseActivity implements DownloadFragment.OnFragmentInteractionListener {

    /**
     * Intent extra keys; when both are present, the battle extra takes precedence.
     */
    private static final String ARG_GAMELET = "ARG_GAMELET";
    private static final String ARG_BATTLE = "ARG_BATTLE";

    private Gamelet mGamelet;
    private DownloadFragment mDownloadFragment;
    /**
     * Set on the main thread once the package is unzipped; isDownloadFinished reports it.
     */
    private boolean mDownloadFinished;

    public static Intent getIntent(Context context, Gamelet gamelet) {
        return new Intent(context, GameletActivity.class).putExtra(ARG_GAMELET, gamelet);
    }

    public static Intent getIntent(Context context, Battle battle) {
        return new Intent(context, GameletActivity.class).putExtra(ARG_BATTLE, battle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_layout_lightweight);

        // A battle supplies its own gamelet info, so mGamelet is set whichever extra was used.
        Battle battle = (Battle) getIntent().getSerializableExtra(ARG_BATTLE);
        mGamelet = battle != null ? battle.getGameletInfo() : (Gamelet) getIntent().getSerializableExtra(ARG_GAMELET);
        mDownloadFragment = (DownloadFragment) (battle != null
                ? DownloadFragment.newInstance(battle) : DownloadFragment.newInstance(mGamelet));
        // No savedInstanceState check: every creation replaces the fragment and sends a new
        // packages request.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mDownloadFragment).commit();

        SeiMaisApplication.getInstance().getRetrofit().create(ContainerService.class).getPackages("1")
                .enqueue(new Callback<PackagesResponse>() {
                    @Override
                    public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                        // An error answer, such as a disabled container's, has no results.
                        if (response.body() == null || response.body().getResults() == null
                                || response.body().getResults().getGamelet().isEmpty()) {
                            // isEmpty covers a package list with no gamelet entry, which also
                            // counts as a failure.
                            onDownloadFailed();
                            return;
                        }
                        // The entry's value is the package zip URL.
                        download(response.body().getResults().getGamelet().get().value);
                    }

                    @Override
                    public void onFailure(Call<PackagesResponse> call, Throwable t) {
                        onDownloadFailed();
                    }
                });
    }

    private void download(String packageUrl) {
        // A fresh manager over the plain download service, so no If-None-Match header is sent.
        new FileDownloadManager(mPreferences,
                SeiMaisApplication.getInstance().getRetrofit().create(FileDownloadService.class))
                .downloadAndUnzip(mAppAssetsManager.getPackagesPath(), packageUrl,
                        new FileDownloadManager.DownloadAndUnzipListener() {
                            @Override
                            public void onProgressUpdate(int progress) {
                                // Reported from the download thread.
                                runOnUiThread(() -> {
                                    // The activity may be gone by the time the posted update runs.
                                    if (!isDestroyed()) mDownloadFragment.updateProgress(progress);
                                });
                            }

                            @Override
                            public void onBeforeUnzip() {
                            }

                            @Override
                            public void onDownloadedAndUnzipped() {
                                // A screen that was left meanwhile has no views to update.
                                if (isDestroyed()) return;
                                // The flag is set first, so a fragment that asks
                                // isDownloadFinished from within downloadFinished already gets
                                // true.
                                mDownloadFinished = true;
                                mDownloadFragment.downloadFinished();
                            }

                            @Override
                            public void onDownloadedFail() {
                                onDownloadFailed();
                            }
                        });
    }

    private void onDownloadFailed() {
        // A failure reported after the screen was left shows nothing; otherwise dismissing the
        // dialog finishes the activity.
        if (isDestroyed()) return;
        PopupMessage.showErrorDialog(this, getString(R.string.server_error)).subscribe(ok -> finish());
    }

    @Override
    public void openGamelet() {
        // commitNow removes the fragment synchronously, so the container is empty before the web
        // view is added.
        getSupportFragmentManager().beginTransaction().remove(mDownloadFragment).commitNow();
        // Inflated without attaching, so the returned view is the web view itself, which is then
        // added by hand.
        Html5Webview webView = (Html5Webview) getLayoutInflater()
                .inflate(R.layout.fragment_gamelet_container, findViewById(R.id.container), false);
        ((ViewGroup) findViewById(R.id.container)).addView(webView);

        // The page receives the gamelet id as a string parameter.
        HashMap<String, String> params = new HashMap<>();
        params.put("gamelet_id", String.valueOf(mGamelet.getId()));
        // Package.Gamelet.name is the field value "gamelet", not Enum.name(), which would give
        // "Gamelet".
        webView.loadApp(new WebViewClient(), Packages.Package.Gamelet.name, params);
    }

    @Override
    public boolean isDownloadFinished() {
        return mDownloadFinished;
    }

    @Override
    public void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Gamelet";
    }
}
