/*
 * Supplies shared behaviour for the app's screens, built on the shared services that onCreate
 * takes from the application singleton. setContentView applies the UI locale, binds optional
 * loading views and loads the layout's asset images, which lifecycle callbacks keep loaded while
 * visible and unload when stopped or saving state. Between onStart and onStop each activity is
 * registered with EventBus and counted, so background music pauses when none remain started. Back
 * handling first drains a static pop-until-class request set by backStackUntil, then an optional
 * listener, and opens home instead of leaving from the last activity. RxJava subscriptions share
 * one CompositeDisposable that onDestroy disposes.
 */
package com.fennenor.app.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.services.StatisticsService;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;
import com.fennenor.app.components.deepLinks.factories.DeepLinkFactory;
import com.fennenor.app.components.deepLinks.model.DeepLink;
import com.fennenor.app.components.deepLinks.model.DeepLinkObservable;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.fennenor.app.events.BattleNotificationEvent;
import com.fennenor.app.events.ContainerDisabledEvent;
import com.fennenor.app.events.ErrorAuthEvent;
import com.fennenor.app.events.ExtraRegisterRequiedEvent;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.fennenor.app.events.RestartRequiredEvent;
import com.fennenor.app.manager.AppAssetsManager;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.model.Battle;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.rest.SeiMaisApi;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.ui.view.FullscreenLoadingLayout;
import com.fennenor.app.ui.widgets.LoadingProgressBar;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.DialogManager;
import com.fennenor.app.util.MusicManager;
import com.fennenor.app.util.NetworkUtil;
import com.fennenor.app.util.PopupMessage;
import com.fennenor.app.util.SnackbarUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.ice.restring.Restring;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("Convert2Lambda")
public abstract class BaseActivity extends AppCompatActivity implements ComponentCallbacks2
{
  /**
   * Static so a request set in one activity outlives it while the stack unwinds; each resumed or
   * back-pressed activity checks it until the target class is reached, then it is set back to
   * null.
   */
  private static PopStackAndRun sPopStackAndRun;

  /**
   * Counts activities between onStart and onStop across all instances; onStop uses a count of zero
   * to decide whether to pause music.
   */
  private static AtomicInteger activityCounter = new AtomicInteger(0);

  /**
   * Created lazily by getCompositeDisposable and replaced once disposed, so adding work after
   * onDestroy gets a fresh container.
   */
  private CompositeDisposable compositeDisposable;

  @Override
  protected void attachBaseContext(Context newBase)
  {
    // Wraps the base context with Restring before attaching it, so string resources read through
    // this activity pass through that library.
    super.attachBaseContext(Restring.wrapContext(newBase));
  }

  /**
   * Optional hook: onResume forwards to it, and onBackPressed stops its own handling when it
   * returns true.
   */
  protected ActivityListener mActivityListener;

  public static final void setSystemBarTheme(
    final Activity pActivity,
    final boolean pIsDark)
  {
    // Get the current flags and mask in the required value
    int flags = pActivity.getWindow().getDecorView().getSystemUiVisibility();
    // Only the light-status-bar bit changes; other flags are kept. Example: flags 0 with pIsDark
    // false become SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and pIsDark true then clears that bit again.
    flags = pIsDark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

    // Update the SystemUiVisibility depending on whether we want a Light or Dark theme.
    pActivity.getWindow().getDecorView().setSystemUiVisibility(flags);
  }

  public static final void setNavigationBarTheme(
    final Activity pActivity,
    final boolean pIsDark)
  {
    // Get the current flags and mask in the required value
    int flags = pActivity.getWindow().getDecorView().getSystemUiVisibility();
    // Same masking as setSystemBarTheme, applied to the light-navigation-bar bit only.
    flags = pIsDark
      ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
      : flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

    // Update the SystemUiVisibility depending on whether we want a Light or Dark theme.
    pActivity.getWindow().getDecorView().setSystemUiVisibility(flags);
  }

  public boolean is(Class activityClass)
  {
    // Compares class strings such as "class a.b.C", so only an exact class matches; a subclass of
    // activityClass gives false.
    return this.getClass().toString().equals(activityClass.toString());
  }

  public void safeFinish()
  {
    finish();
    // Checked after finish(): when this was the only running activity of the app and is not home,
    // the home module is opened instead of leaving the app.
    if (isLastInStack() && !isHomeActivity())
    {
      handleLastInStack();
    }
  }

  public void restartApp(boolean clearCache)
  {
    // Database clearing and push re-init run on the io thread; the WebView cache and cookies are
    // cleared on the main thread, where a WebView has to be created.
    getCompositeDisposable().add(Observable.fromCallable(() ->
      {
        if (clearCache)
        {
          SeiMaisApplication.getInstance().getApiDbHelper().clear();
          SeiMaisApplication.getInstance().getPushNotificationsUtil().init();
        }

        // Passes the flag on so the main-thread step knows whether to clear web state too.
        return clearCache;

      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(clear ->
      {
        if (clear)
        {
          // A temporary WebView is built only to reach clearCache(true), which also removes disk
          // cache files.
          new WebView(BaseActivity.this).clearCache(true);

          CookieManager cookieManager = CookieManager.getInstance();
          // removeAllCookies exists from API 21; older devices use the deprecated synchronous
          // call.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
            cookieManager.removeAllCookies(null);
          }
          else
          {
            //noinspection deprecation
            cookieManager.removeAllCookie();
          }
        }

        // Restarts whether or not anything was cleared.
        NavigationManager.restart(this);
      }));
  }

  protected CompositeDisposable getCompositeDisposable()
  {
    if (compositeDisposable == null || compositeDisposable.isDisposed())
    {
      compositeDisposable = new CompositeDisposable();
    }

    return compositeDisposable;
  }

  @Override
  protected void onDestroy()
  {
    // Disposed before super so pending Rx callbacks, such as restartApp's navigation, do not run
    // on a destroyed activity.
    getCompositeDisposable().dispose();

    super.onDestroy();

    if (restartBroadCastReceiver != null)
    {
      unregisterReceiver(restartBroadCastReceiver);
    }

    // Unloads asset images if they are still loaded.
    setAssetImagesVisibility(false);
  }

  public void openDeepLink(Map<String, String> params)
  {
    openDeepLink(params, null);
  }

  /**
   * anchor may be null. The factory resolves the link asynchronously and reports back through this
   * observable; both outcomes turn the loading indicator off first.
   */
  public void openDeepLink(Map<String, String> params, String anchor)
  {
      final DeepLinkFactory deepLinkFactory =
        SeiMaisApplication.getInstance().getDeepLinkFactory();

    deepLinkFactory.getDeepLink(new DeepLinkObservable<DeepLink>(this, params, anchor)
    {
      @Override
      public void onSuccess(DeepLink deepLink)
      {
        setLoading(false);
        deepLink.openDeepLink(BaseActivity.this);
      }

      @Override
      public void onError(
        Throwable e)
      {
        Log.e("Error", "Can't load", e);

        setLoading(false);

        // Only a DeepLinkException is passed to the popup; any other error shows it with null.
        if (e instanceof DeepLinkException)
        {
          deepLinkFactory.showErrorPopup(BaseActivity.this,
            (DeepLinkException) e);
        }
        else
        {
          deepLinkFactory.showErrorPopup(BaseActivity.this, null);
        }
      }
    });
  }

  public void openRoute(Map<String, String> params)
  {
    Log.d("routing", "openRoute" + params.toString());
    openDeepLink(params);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    // Runs before inflation so the layout's strings resolve in the locale stored in preferences.
    updateUILocale();

    super.setContentView(layoutResID);

    // Both ids are optional; findViewById gives null when the layout lacks them, and the loading
    // methods check for null.
    mFullscreenLoading = findViewById(R.id.fullscreen_loading);
    mCachedLoading = findViewById(R.id.cached_loading);

    loadAssetImages();
  }

  public void loadAssetImages()
  {
    // The first child of the content frame is the root of the layout just set, so this must run
    // after super.setContentView.
    ViewGroup viewGroup =
      (ViewGroup) ((ViewGroup) (findViewById(android.R.id.content))).getChildAt(0);

    // Replaces any earlier list; needs mAppAssetsManager, so subclasses must call super.onCreate
    // before setContentView.
    imageViews = mAppAssetsManager.getAssetImageViews(viewGroup);

    // To force load the assets
    imagesHidden = true;
    setAssetImagesVisibility(true);
  }

  /**
   * Null until loadAssetImages runs; setAssetImagesVisibility does nothing until then.
   */
  private ArrayList<AppCompatImageView> imageViews;
  /**
   * True while the images are unloaded, so repeated lifecycle calls only act on a change of state.
   */
  private boolean imagesHidden = true;

  /**
   * Acts only on transitions: true loads when hidden, false unloads when shown. onStart,
   * onRestoreInstanceState and onResume all pass true in a row, yet only the first loads.
   */
  private void setAssetImagesVisibility(boolean visibility)
  {
    if (imageViews == null)
    {
      return;
    }

    if (visibility && imagesHidden)
    {
      for (AppCompatImageView imageView : imageViews)
      {
        try
        {
          mAppAssetsManager.loadImageView(imageView);
        }
        catch (IOException exception)
        {
          // A failed load posts RequireAssetsUpdate, handled below by resetting asset preferences
          // and reopening landing; the loop goes on, so each failing view posts its own event.
          EventBus.getDefault().post(new RequireAssetsUpdate());
        }
      }

      imagesHidden = false;
    }
    else if (!visibility && !imagesHidden)
    {
      for (AppCompatImageView imageView : imageViews)
      {
        mAppAssetsManager.unloadImageView(imageView);
      }

      imagesHidden = true;
    }
  }

  private BroadcastReceiver restartBroadCastReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Any broadcast matching the filter finishes this activity; every BaseActivity registers its
    // own receiver, so one broadcast closes all live ones.
    restartBroadCastReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        finish();
      }
    };

    IntentFilter restartIntentFilter = new IntentFilter();
    restartIntentFilter.addAction("com.package.ACTION_RESTART");
    registerReceiver(restartBroadCastReceiver, restartIntentFilter);

    mApi = SeiMaisApplication.getInstance().getApi();

    mColorUtil = SeiMaisApplication.getInstance().getColorUtil();

    mNetworkUtil = new NetworkUtil(this);

    mPreferences = SeiMaisApplication.getInstance().getAppPreferences();

    mAppAssetsManager = SeiMaisApplication.getInstance().getAppAssetsManager();

    // Status bar colour needs API 21; the translucent flag is cleared and system bar backgrounds
    // enabled so the colour shows.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      Window window = this.getWindow();

      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      window.setStatusBarColor(mColorUtil.getStatusBarColor()); //Window Status
    }

    if (savedInstanceState != null)
    {
      setAssetImagesVisibility(true);
    }
  }

  public boolean isSingleModuleApp()
  {
    return mPreferences.isSingleModuleApp();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    outState.putBoolean("cleared", true);
    // Images are unloaded before state is saved and loaded again by the next onRestart, onStart,
    // onRestoreInstanceState or onResume.
    setAssetImagesVisibility(false);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    setAssetImagesVisibility(true);

    // Continues a backStackUntil request: the target runs its callback and clears the request, any
    // other activity is popped too, so the chain keeps unwinding. super.onBackPressed skips this
    // class's listener and home substitution.
    if (sPopStackAndRun != null)
    {
      if (sPopStackAndRun.isSameActivity(this))
      {
        sPopStackAndRun.mActivityVisible.onShow(this);
        sPopStackAndRun = null;
      }
      else
      {
        super.onBackPressed();
      }
    }

    if (!mPreferences.isBackgroundMusicMuted())
    {
      MusicManager.play(this, 1000, R.raw.background_music_geral);
    }

    // The screen goes both to the analytics tracker and to the app's statistics endpoint; that
    // call's response and failure are ignored.
    trackScreen(getAnalyticsScreenName());

    SeiMaisApplication.getInstance().getRetrofit()
      .create(StatisticsService.class)
      .trackScreen(getAnalyticsScreenName(), "android")
      .enqueue(new Callback<Void>()
      {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response)
        {

        }

        @Override
        public void onFailure(Call<Void> call, Throwable t)
        {

        }
      });

    if (mActivityListener != null)
    {
      mActivityListener.onResume();
    }
  }

  public boolean isHome()
  {
    // Every activity counts as home when the single-module preference is set, unless a subclass
    // overrides this.
    return isSingleModuleApp();
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();

    setAssetImagesVisibility(true);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);

    setAssetImagesVisibility(true);
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    setAssetImagesVisibility(true);

    // Paired with unregister in onStop, so @Subscribe handlers fire only while started; EventBus
    // throws if the same subscriber registers twice.
    EventBus.getDefault().register(this);

    activityCounter.addAndGet(1);
  }

  @Override
  public void startActivity(Intent intent)
  {
    // Every plain startActivity, including those from the event handlers, gets a fade transition.
    super.startActivity(intent);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  public void startAnimateActivity(Intent intent)
  {
    super.startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  public void startBottomActivity(Intent intent)
  {
    super.startActivity(intent);
    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
  }

  public SeiMaisApi getApi()
  {
    return this.mApi;
  }

  public void startNetworkedActivity(final Intent intent)
  {
    // When offline, the snackbar's retry calls this method again, so connectivity is checked once
    // more before starting.
    if (this.mNetworkUtil.isOnline(false))
    {
      startAnimateActivity(intent);
    }
    else
    {
      SnackbarUtil.showConnectionNotAvailableWithRetry(this, new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          startNetworkedActivity(intent);
        }
      });
    }
  }

  protected void handleLastInStack()
  {
    // Default reaction when back would leave the app's last activity; subclasses may override it.
    NavigationManager.openHomeModule(this);
  }

  public boolean isLastInStack()
  {
    // Looks at up to 10 tasks; from API 21 getRunningTasks returns only the caller's own tasks.
    ActivityManager manager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
    int taskCount = 0;

    for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(10))
    {
      // Sums running activities in tasks topped by this app. Example: one task with numRunning 1
      // gives taskCount 1, so this is last unless fragments are on the back stack; numRunning 2
      // gives false.
      if (getPackageName().equals(task.topActivity.getPackageName()))
      {
        taskCount += task.numRunning;
      }
    }

    //If there are fragments in the back stack, then it is not the last one.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
    {
      return false;
    }

    return taskCount == 1;
  }

  public boolean isHomeActivity()
  {
    return isHome();
  }

  @SuppressWarnings("WeakerAccess")
  public void backStackUntil(Class pActivityClass, ActivityVisible pActivityVisible)
  {
    // Replaces any pending request; the onBackPressed that follows either runs the callback at
    // once, if this activity is the target, or starts popping.
    sPopStackAndRun = new PopStackAndRun(pActivityClass, pActivityVisible);
    onBackPressed();
  }

  /**
   * Returns true whenever a request is pending, so onBackPressed skips its normal handling.
   */
  public boolean handlePopStackAndRun()
  {
    if (sPopStackAndRun == null)
    {
      return false;
    }

    if (sPopStackAndRun.isSameActivity(this))
    {
      sPopStackAndRun.mActivityVisible.onShow(this);
      sPopStackAndRun = null;

      return true;
    }

    // Pops with the framework's back, so neither the listener nor the home substitution applies
    // during unwinding.
    super.onBackPressed();

    return true;
  }

  @Override
  public void onBackPressed()
  {
    // Order matters: a pending pop request wins over the listener, and both come before the
    // transition and last-in-stack check.
    if (handlePopStackAndRun())
    {
      return;
    }

    if (mActivityListener != null && mActivityListener.onBackPressed())
    {
      return;
    }

    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    if (isLastInStack() && !isHomeActivity())
    {
      // Substitutes back pressing with home pressing
      handleLastInStack();
    }
    else
    {
      super.onBackPressed();
    }
  }

  public void setActivityListener(ActivityListener activityListener)
  {
    mActivityListener = activityListener;
  }

  protected void logout(int message)
  {
    trackUiAction("Logout");

    // Preferences and push data are cleared on the io thread; the emitted value is always true, so
    // restartApp also clears the database and web caches.
    getCompositeDisposable().add(Observable.fromCallable(()->
      {
        mPreferences.reset();
        SeiMaisApplication.getInstance().getPushNotificationsUtil().clear();

        return true;
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(b ->
      {
        restartApp(b);
      }));
  }

  public void onMissionClick(Mission mission)
  {
    NavigationManager.openMission(this, mission);
  }

  public void logout()
  {
    logout(0);
  }

  /**
   * Indicator for results served from cache; null when the layout has no cached_loading view.
   */
  @SuppressWarnings("WeakerAccess")
  protected LoadingProgressBar mCachedLoading;

  /**
   * Fullscreen overlay for server loads; null when the layout has no fullscreen_loading view.
   */
  FullscreenLoadingLayout mFullscreenLoading;

  public boolean isLoading()
  {
    if (mCachedLoading != null && mCachedLoading.isLoading())
    {
      return true;
    }

    if (mFullscreenLoading == null)
    {
      return false;
    }

    return mFullscreenLoading.isLoading();
  }

  public void setLoading(boolean loading)
  {
    setLoading(loading, false);
  }

  protected SeiMaisApi mApi;

  protected ColorUtil mColorUtil;

  protected NetworkUtil mNetworkUtil;

  /**
   * fromCache true drives only the cached indicator and hides the fullscreen one: setLoading(true,
   * true) shows the small spinner even if the overlay was up.
   */
  public void setLoading(boolean loading, boolean fromCache)
  {
    if (fromCache)
    {
      if (mCachedLoading == null)
      {
        return;
      }

      mCachedLoading.setLoading(loading);

      if (mFullscreenLoading != null)
      {
        mFullscreenLoading.setLoading(false);
      }

      return;
    }

    // Source loading means that the result is being downloaded from the server
    // Since it might take long enough, we allow the cached loading to get replaced and hidden
    // Avoiding the cached loading fight
    if (mCachedLoading != null && mCachedLoading.isLoading() && !loading)
    {
      // Only turning off reaches here, so a server load starting leaves the cached spinner, and
      // its end hides both.
      mCachedLoading.setLoading(loading);
    }

    if (mFullscreenLoading == null)
    {
      return;
    }

    mFullscreenLoading.setLoading(loading);
  }

  public void handleMilestonesAchieved(final DTO dto, final DialogInterface.OnDismissListener dismissListener)
  {
    // A DTO without a milestone list returns without calling dismissListener.
    if (dto.getMilestones() == null)
    {
      return;
    }

    handleMilestonesAchieved(dto.getMilestones(), null,
      dismissListener);
  }

  public void handleMilestonesAchieved(final ArrayList<Milestone> milestones, final DialogInterface.OnDismissListener dismissListener)
  {
    if (milestones == null)
    {
      return;
    }

    handleMilestonesAchieved(milestones, null, dismissListener);
  }

  /**
   * Shows milestones one dialog at a time, consuming the list. Badge dialogs chain on dismiss; a
   * milestone without a badge shows its name dialog with dismissListener directly and the chain
   * ends there. When the list runs out, the remembered mission step opens and dismissListener is
   * called.
   */
  @SuppressWarnings("WeakerAccess")
  private void handleMilestonesAchieved(final ArrayList<Milestone> milestones,
    final MissionStepCompleted completedMission,
    final DialogInterface.OnDismissListener dismissListener)
  {
    if (milestones.isEmpty())
    {
      if (completedMission != null)
      {
        NavigationManager.openMission(this, completedMission);
      }

      if (dismissListener != null)
      {
        // Called with null because no dialog is dismissed on this path.
        dismissListener.onDismiss(null);
      }

      return;
    }

    final DialogManager dialogManager = new DialogManager(this);

    // Removes from the caller's list. Example: [A, B] both with badges shows A, then B on its
    // dismissal, then the list is empty and the mission opens.
    final Milestone milestone = milestones.remove(0);

    if (milestone.getBadge() != null)
    {
      dialogManager.showBadgeDialog(milestone.getBadge(), new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialogInterface)
        {
          // Keeps the first non-null mission step met; steps of later milestones are ignored.
          handleMilestonesAchieved(milestones,
            (completedMission == null)
              ? milestone.getMissionStepCompleted()
              : completedMission,
            dismissListener);
        }
      }, 0);
    }
    else
    {
      dialogManager.showMilestoneDialog(milestone.getName(), dismissListener, 0);
    }
  }

  @Override
  public CharSequence onCreateDescription()
  {
    return super.onCreateDescription();
  }

  /**
   * Used on every resume for both analytics and the statistics endpoint.
   */
  public abstract String getAnalyticsScreenName();

  @Override
  protected void onStop()
  {
    EventBus.getDefault().unregister(this);

    super.onStop();

    setAssetImagesVisibility(false);

    // Pauses only if the count is still zero 100 ms later, so an activity starting just after this
    // one stops keeps the music playing. The Handler posts to this thread's looper.
    int count = activityCounter.decrementAndGet();

    if (count == 0)
    {
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if (activityCounter.get() == 0)
          {
            MusicManager.pause(1);
          }
        }
      }, 100);
    }
  }

  public void trackAction(String actionName)
  {
    Bundle bundle = new Bundle();
    bundle.putString("name", actionName);

    Map<String, String> eventValues = new HitBuilders.EventBuilder()
      .setCategory("action")
      .setAction(actionName)
      .build();

    // The tracker arrives through an observable; the hit is sent on the main thread, and the
    // subscription is disposed with the activity.
    getCompositeDisposable().add(((SeiMaisApplication) getApplication()).getTracker()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(tracker -> tracker.send(eventValues)));
  }

  protected void trackUiAction(String name)
  {
    Map<String, String> eventValues = new HitBuilders.EventBuilder()
      .setCategory("ui-action")
      .setAction(name)
      .build();

    getCompositeDisposable().add(((SeiMaisApplication) getApplication()).getTracker()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(tracker -> tracker.send(eventValues)));
  }

  protected void trackScreen(String name)
  {
    Map<String, String> eventValues = new HitBuilders.EventBuilder()
      .build();

    getCompositeDisposable().add(((SeiMaisApplication) getApplication()).getTracker()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(tracker ->
      {
        // setScreenName stays on the shared tracker, so later hits from it carry this screen name
        // too.
        tracker.setScreenName(name);
        tracker.send(eventValues);
      }));
  }

  @Subscribe
  @SuppressWarnings("unused")
  public void onMessageEvent(final ErrorAuthEvent errorAuthEvent)
  {
    // Any started BaseActivity receiving an auth error logs out and restarts the app.
    logout();
  }

  @Subscribe
  @SuppressWarnings("unused")
  public void onMessageEvent(final RequireAssetsUpdate assetsUpdate)
  {
    // Asset preferences are reset before the landing screen reopens.
    SeiMaisApplication.getInstance().getAssetsPreferences().reset();

    finish();
    startActivity(LandingActivity.getIntent(this));
  }

  @Subscribe
  @SuppressWarnings("unused")
  public void onMessageEvent(final RestartRequiredEvent restart)
  {
    finish();
    startActivity(LandingActivity.getIntent(this));
  }

  @Subscribe
  @SuppressWarnings("unused")
  public void onMessageEvent(final ExtraRegisterRequiedEvent extraRegisterRequiedEvent)
  {
    startActivity(new Intent(this, ExtraRegisterActivity.class));
    finish();
  }

  @Subscribe
  @SuppressWarnings("unused")
  public void onMessageEvent(final BattleNotificationEvent battleNotificationEvent)
  {
    final BaseActivity activity = this;
    final String battleToken = battleNotificationEvent.getBattleToken();

    // Only the challenged and answered types show a dialog; others are ignored. The dialog emits
    // true when the "see" button is chosen.
    if (battleNotificationEvent.getType() == Battle.BATTLE_NOTIFICATION_TYPE_CHALLENGED)
    {
      getCompositeDisposable().add(PopupMessage.showInfoDialog(this,
        getString(R.string.you_have_been_challenged),
        getString(R.string.see), getString(R.string.see_later))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(b ->
        {
          if (!b) return;

          // You have a new battle request
          NavigationManager.openBattlesList(activity,
            1,
            battleToken);
        }));
    }
    else if (battleNotificationEvent.getType() == Battle.BATTLE_NOTIFICATION_TYPE_ANSWERED)
    {
      getCompositeDisposable().add(PopupMessage.showInfoDialog(this,
        getString(R.string.your_battle_has_answer),
        getString(R.string.see), getString(R.string.see_later))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(b ->
        {
          if (!b) return;

          // Your battle has an answer
          NavigationManager.openBattlesList(activity,
            2,
            battleToken);
        }));
    }
  }

  @Subscribe
  @SuppressWarnings("unused")
  public void onMessageEvent(final ContainerDisabledEvent event)
  {
    final String message = event.message;

    // Whatever the dialog emits, the process ends: the task moves back, the process is killed, and
    // System.exit follows.
    getCompositeDisposable().add(PopupMessage.showErrorDialog(BaseActivity.this,
      message,
      getString(R.string.exit))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(b ->
      {
        // Kill the application
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
      }));
  }

  protected AppPreferences mPreferences;
  protected AppAssetsManager mAppAssetsManager;

  /**
   * Sets the JVM default locale and the base context's resources; runs on every setContentView, so
   * each inflated layout picks up a locale changed since.
   */
  public void updateUILocale()
  {
    Configuration configuration = getBaseContext().getResources().getConfiguration();

    Locale locale = SeiMaisApplication.getInstance().getAppPreferences().getUiLocale();

    Locale.setDefault(locale);

    configuration.locale = locale;

    getBaseContext().getResources().updateConfiguration(configuration,
      getBaseContext().getResources().getDisplayMetrics());
  }

  /**
   * Pending pop-until request: the target activity class and the callback to run once it is
   * resumed.
   */
  private static class PopStackAndRun
  {
    private Class mActivityClass;
    private ActivityVisible mActivityVisible;

    PopStackAndRun(Class pActivityClass, ActivityVisible pActivityVisible)
    {
      mActivityClass = pActivityClass;
      mActivityVisible = pActivityVisible;
    }

    @SuppressWarnings("unused")
    boolean isSameActivity(BaseActivity pActivity)
    {
      // Compares fully qualified names, so only the exact class matches.
      return mActivityClass.getName().equals(pActivity.getClass().getName());
    }
  }

  public interface ActivityVisible
  {
    /**
     * Receives the target activity once the stack has unwound to it.
     */
    void onShow(BaseActivity pActivity);
  }

  public interface ActivityListener
  {
    @SuppressWarnings("unused")
    void onResume();

    @SuppressWarnings("SameReturnValue")
    boolean onBackPressed();
  }
}
