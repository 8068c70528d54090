/*
 * First screen of the app: it drives LandingViewModel's bootstrap, reacts to its LiveData and then
 * sends the user to container selection, the login fragments or the home module. Observers are
 * registered only on a fresh start, after init; a restored screen either keeps its login fragments
 * or restarts itself through retry. Every path into the app ends in onLoginComplete, whether it
 * comes from a stored auth token, a login fragment's callback or the SSO web view, which watches
 * page loads for the end URL and logs in with its public token.
 */
package com.fennenor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.viewmodel.LandingViewModel;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.components.containerSelect.ui.SelectContainerActivity;
import com.fennenor.app.components.sso.vm.SsoAuthViewModel;
import com.fennenor.app.fragments.LoginEmailFragment;
import com.fennenor.app.fragments.LoginLandingFragment;
import com.fennenor.app.fragments.WebsiteFragment;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;
import com.fennenor.app.util.SnackbarUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Launcher screen. It runs the bootstrap of LandingViewModel (translations, container choice,
 * features, colours, assets and packages) and then either opens the home module or shows the login
 * fragments.
 */
public class LandingActivity extends BaseActivity implements ApiCallback.InteractionListener,
        LoginLandingFragment.OnFragmentInteractionListener, LoginEmailFragment.OnFragmentInteractionListener {

    /**
     * Query parameter of the SSO end URL that carries the user's public token.
     */
    private static final String SSO_PUBLIC_TOKEN_PARAMETER = "public_token";

    /**
     * Activity-scoped view models: the SSO one performs the public-token login, the landing one
     * the bootstrap.
     */
    private LandingViewModel mViewModel;
    private SsoAuthViewModel mSsoAuthViewModel;

    private TextView mFeedback;
    private View mSplash;
    private WebView mSsoWebView;

    public static Intent getIntent(Context context) {
        return new Intent(context, LandingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_landing);

        mFeedback = findViewById(R.id.landing_feedback);
        mSplash = findViewById(R.id.landing_splash);
        mSsoWebView = findViewById(R.id.sso_webview);

        // The SSO observers are attached before the saved-state branch, so they are active on
        // every creation.
        mSsoAuthViewModel = ViewModelProviders.of(this).get(SsoAuthViewModel.class);
        mSsoAuthViewModel.getLoading().observe(this, this::setLoading);
        mSsoAuthViewModel.getLoginResponse().observe(this, dto -> onLoginComplete());
        mSsoAuthViewModel.getLoginErrorResponse().observe(this, dto ->
                PopupMessage.showErrorDialog(this, getString(R.string.login_error)));
        mSsoAuthViewModel.getError().observe(this, error ->
                PopupMessage.showErrorDialog(this, getString(R.string.login_error)));

        mViewModel = ViewModelProviders.of(this).get(LandingViewModel.class);

        // A recreated screen gets its login fragments back by itself. An unfinished bootstrap
        // starts over, as observing again would repeat the steps already taken.
        if (savedInstanceState != null) {
            // With no fragment, the bootstrap had not reached the login, so it starts over; with
            // one, only the splash needs hiding.
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                retry();
            } else {
                mSplash.setVisibility(View.GONE);
            }
            return;
        }

        // init() replaces the translations LiveData, so it is observed only afterwards.
        mViewModel.init(this);
        // false means translations are still loading; once true, the stored state decides between
        // container selection and setup.
        mViewModel.getTranslationsLoaded().observe(this, loaded -> {
            if (!loaded) return;

            if (mViewModel.shouldAskForContainer()) {
                // The landing screen closes and SelectContainerActivity takes over.
                startActivity(SelectContainerActivity.getIntent(this));
                finish();
            } else {
                mViewModel.setup();
            }
        });
        mViewModel.getFeedback().observe(this, mFeedback::setText);
        mViewModel.getLocale().observe(this, locale -> updateUILocale());
        // Only a completed state is acted on: an error gives the retry dialog, a missing auth
        // token the login fragments, and a stored token goes straight to home.
        mViewModel.getCompleted().observe(this, state -> {
            if (!state.isCompleted()) return;

            if (state.isError()) {
                showErrorWithRetry();
            } else if (!mPreferences.hasAuthToken()) {
                showLogin();
            } else {
                onLoginComplete();
            }
        });
        // A missing host gives a snackbar whose action restarts the screen; other errors give the
        // dialog.
        mViewModel.getUnknownHostException().observe(this, exception ->
                SnackbarUtil.showConnectionNotAvailableWithRetry(this, view -> retry()));
        mViewModel.getError().observe(this, error -> showErrorWithRetry());
    }

    private void showLogin() {
        mSplash.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LoginLandingFragment.newInstance())
                .commit();

        // A recovery link opened earlier (see HomeWebActivity) logs in with its token.
        Optional<String> recoverToken = mPreferences.getRecoverPassword();
        // The stored recovery token opens the email login on top of the landing fragment, so back
        // returns to it.
        if (!recoverToken.isEmpty()) {
            showFragment(LoginEmailFragment.newInstanceForRecoverPassword(recoverToken.get()));
        }
    }

    /**
     * Puts the fragment over the current one; back returns to the previous fragment.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showErrorWithRetry() {
        // True from the dialog means retry; any other answer closes the screen.
        getCompositeDisposable().add(PopupMessage.showErrorDialog(this,
                getString(R.string.server_error), getString(R.string.retry))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(retry -> {
                    if (retry) {
                        retry();
                    } else {
                        finish();
                    }
                }));
    }

    /**
     * The view model cannot be reset, so the bootstrap starts over in a new landing screen.
     */
    private void retry() {
        // The new landing screen is started before this one finishes.
        startActivity(getIntent(this));
        finish();
    }

    @Override
    public void onLoginWithEmailClick() {
        showFragment(LoginEmailFragment.newInstance(null));
    }

    @Override
    public void onLoginWithSsoSamlClick() {
        // Nothing happens when the container has no SSO start URL.
        Optional<String> startUrl = mPreferences.getSsoStartUrl();
        if (startUrl.isEmpty()) return;

        // Both hooks route to onSsoUrl: onPageStarted also sees loads that
        // shouldOverrideUrlLoading is not asked about, such as the one started by loadUrl.
        mSsoWebView.getSettings().setJavaScriptEnabled(true);
        mSsoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onSsoUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onSsoUrl(url);
            }
        });
        mSsoWebView.setVisibility(View.VISIBLE);
        mSsoWebView.loadUrl(startUrl.get());
    }

    /**
     * Returns true when the URL is the SSO end URL, whose public token then logs the user in. The
     * page is hidden at that point, so a second report of the same URL is ignored.
     */
    private boolean onSsoUrl(String url) {
        // A prefix match: e.g. with end URL E, a page E?public_token=abc is accepted and yields
        // the token abc, while any other page returns false and loads normally.
        Optional<String> endUrl = mPreferences.getSsoEndUrl();
        if (mSsoWebView.getVisibility() != View.VISIBLE
                || endUrl.isEmpty() || !url.startsWith(endUrl.get())) return false;

        // Hiding the view makes later reports of the same URL fail the visibility check above.
        mSsoWebView.stopLoading();
        mSsoWebView.setVisibility(View.GONE);

        String publicToken = Uri.parse(url).getQueryParameter(SSO_PUBLIC_TOKEN_PARAMETER);
        // An end URL without the token parameter counts as a failed login.
        if (publicToken == null) {
            PopupMessage.showErrorDialog(this, getString(R.string.login_error));
        } else {
            mSsoAuthViewModel.login(mPreferences, publicToken);
        }
        return true;
    }

    @Override
    public void onRegisterWithEmailClick() {
        // Built from Retrofit's base URL, e.g. a base ending in api/ gives api/signup/TOKEN, with
        // the container token encoded as one path segment.
        String signUpUrl = SeiMaisApplication.getInstance().getRetrofit().baseUrl().newBuilder()
                .addPathSegment("signup")
                .addPathSegment(mPreferences.getContainerToken())
                .build().toString();
        showFragment(WebsiteFragment.newInstance(getString(R.string.login_create_account), signUpUrl, true));
    }

    @Override
    public void onSwitchAccountClick() {
        startActivity(SelectContainerActivity.getIntent(this));
    }

    @Override
    public void onRegisterComplete() {
        // After sign-up, the user continues to the email login.
        onLoginWithEmailClick();
    }

    @Override
    public void onSkipRegistration() {
        // Pops the sign-up page, returning to the fragment under it.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginComplete() {
        // The user's push subscription is made before home opens; finish keeps the landing screen
        // out of the back stack.
        SeiMaisApplication.getInstance().getPushNotificationsUtil().subscribeUser();
        NavigationManager.openHomeModule(this);
        finish();
    }

    @Override
    public void onTermsAndConditionsClick(String url) {
        showFragment(WebsiteFragment.newInstance("", url, true));
    }

    @Override
    public void showLogo() {
        setLoginLogoVisible(true);
    }

    @Override
    public void hideLogo() {
        setLoginLogoVisible(false);
    }

    private void setLoginLogoVisible(boolean visible) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The logo exists only on LoginLandingFragment; with any other fragment on top, nothing
        // changes.
        if (fragment instanceof LoginLandingFragment) {
            ((LoginLandingFragment) fragment).setLogoVisible(visible);
        }
    }

    @Override
    public void onBackPressed() {
        // An open SSO page is closed first.
        if (mSsoWebView.getVisibility() == View.VISIBLE) {
            mSsoWebView.stopLoading();
            mSsoWebView.setVisibility(View.GONE);
            return;
        }

        // Otherwise the default handling pops the fragment back stack or closes the screen.
        super.onBackPressed();
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Landing";
    }
}
