/*
 * Shows a fullscreen form that collects extra registration data (team, department, group and
 * acceptance of terms) and submits it. On create it binds views and calls loadExtraRegisterInfo,
 * whose API response decides which spinners and which terms row are shown and sets the hasTeams,
 * hasGroups and hasAccept flags. One shared selection listener reads those flags and the current
 * widget state to enable the register button, and the team spinner, group spinner and terms dialog
 * all feed it. onRegisterClick sends the chosen ids, waits for the features observable, then opens
 * HomeWebActivity and finishes.
 */
package com.fennenor.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.model.FormField;
import com.fennenor.app.model.Team;
import com.fennenor.app.model.TeamDepartment;
import com.fennenor.app.model.UserGroup;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.EmptyResponse;
import com.fennenor.app.rest.dto.ExtraRegisterInfoResponse;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerSpinner;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.widgets.SwitchButton;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;
import com.fennenor.app.util.SnackbarUtil;
import com.fennenor.app.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExtraRegisterActivity extends BaseActivity {
  @BindView(R.id.container)
  LinearLayout container;

  @BindView(R.id.departmentSpinner)
  ContainerSpinner mDepartmentSpinner;

  @BindView(R.id.teamSpinner)
  ContainerSpinner mTeamSpinner;

  @BindView(R.id.groupSpinner)
  ContainerSpinner mGroupSpinner;

  @BindView(R.id.btn_register)
  ContainerButton mRegisterButton;

  @BindView(R.id.acceptTermsLayout)
  LinearLayout mAcceptTermsLayout;

  @BindView(R.id.acceptTermsLabel)
  ContainerTextView mAcceptTermsLabelTextView;

  @BindView(R.id.acceptTermsSwitch)
  SwitchButton mAcceptTermsSwitch;

  /**
   * Built in the API success callback and shared by the team and group spinners; it stays null
   * until that callback runs.
   */
  private AdapterView.OnItemSelectedListener mItemSelectedListener;
  /**
   * These three flags are set in the success callback and tell the selection listener and
   * onRegisterClick which inputs are shown and therefore required.
   */
  public boolean hasAccept;
  public boolean hasGroups;
  public boolean hasTeams;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called before setContentView, because Android accepts window feature requests only before
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow()
        .setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_extra_register);
    ButterKnife.bind(this);
    loadExtraRegisterInfo();
  }

  /**
   * Also the retry action of the failure snackbar, so each run resets the three flags and disables
   * the button before the response arrives; a true flag left from an earlier run cannot mark a
   * hidden input as required.
   */
  public void loadExtraRegisterInfo() {
    setLoading(true);
    mRegisterButton.setEnabled(false);
    hasAccept = false;
    hasGroups = false;
    hasTeams = false;

    getApi().getExtraRegisterInfo(new Callback<ExtraRegisterInfoResponse>() {
      @Override
      public void success(ExtraRegisterInfoResponse extraRegisterInfoResponse, Response response) {
        setLoading(false);

        // Register is enabled only once every shown field has a value
        mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            // The adapter view, position and id are ignored, and the result depends only on the
            // flags and the current widgets, which is why the terms dialog can call this with
            // nulls. Example: with hasTeams and hasAccept true, a chosen team but the switch off
            // gives false.
            boolean canRegister = true;
            if (hasTeams && mTeamSpinner.getSelectedItem() == null) {
              canRegister = false;
            }
            if (hasGroups) {
              if (!canRegister || mGroupSpinner.getSelectedItem() == null) {
                canRegister = false;
              }
            }
            if (hasAccept) {
              if (!canRegister || !mAcceptTermsSwitch.isChecked()) {
                canRegister = false;
              }
            }
            mRegisterButton.setEnabled(canRegister);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        };

        // The terms row comes from stored preferences, not from the API response.
        Optional<FormField> termsAndConditionsField = mPreferences.getTermsAndConditionsField();
        if (!termsAndConditionsField.isEmpty()) {
          hasAccept = true;
          // Tapping the row opens the terms dialog, whose result sets the switch; the listener is
          // then called by hand because a switch change fires no spinner selection event.
          mAcceptTermsLayout.setOnClickListener(view -> PopupMessage.showTermsAndConditionsDialog(
              ExtraRegisterActivity.this,
              termsAndConditionsField.get().getContent(),
              mPreferences.getPrivacyPolicyLinks())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                  accepted -> {
                    mAcceptTermsSwitch.setChecked(accepted);
                    mItemSelectedListener.onItemSelected(null, null, 0, 0);
                  }));

          mAcceptTermsLabelTextView.updateText(termsAndConditionsField.get().getLabel());
          mAcceptTermsLayout.setVisibility(View.VISIBLE);
        } else {
          hasAccept = false;
          mAcceptTermsLayout.setVisibility(View.GONE);
        }

        // Each populate call attaches mItemSelectedListener, so these branches must run after the
        // listener is assigned above, or the spinners would get a null listener.
        if (extraRegisterInfoResponse.getResults().hasTeams()) {
          hasTeams = true;
          mTeamSpinner.setVisibility(View.VISIBLE);
          populateTeamsSpinner(extraRegisterInfoResponse.getResults().getTeams());
        } else {
          mTeamSpinner.setVisibility(View.GONE);
        }
        // Departments also set hasTeams, because picking a department fills the team spinner and a
        // team then becomes required.
        if (extraRegisterInfoResponse.getResults().hasTeamDepartments()) {
          hasTeams = true;
          mDepartmentSpinner.setVisibility(View.VISIBLE);
          populateDepartmentsSpinner(extraRegisterInfoResponse.getResults().getTeamDepartments());
        } else {
          mDepartmentSpinner.setVisibility(View.GONE);
        }
        if (extraRegisterInfoResponse.getResults().hasGroups()) {
          hasGroups = true;
          mGroupSpinner.setVisibility(View.VISIBLE);
          populateGroupsSpinner(extraRegisterInfoResponse.getResults().getGroups());
        } else {
          mGroupSpinner.setVisibility(View.GONE);
        }
      }

      @Override
      public void failure(RetrofitError error) {
        // The retry reruns the whole load, including the flag reset.
        setLoading(false);
        SnackbarUtil.showConnectionNotAvailableWithRetry(ExtraRegisterActivity.this,
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                loadExtraRegisterInfo();
              }
            });
      }
    });
  }

  @OnClick(R.id.btn_register)
  public void onRegisterClick() {
    setLoading(true);
    fullscreen();
    // Ids are sent as strings built by concatenation, or null when that input is hidden; accepted
    // is false when there are no terms. Example: a team with id 42 is sent as "42".
    String teamId = hasTeams ? "" + ((Team) mTeamSpinner.getSelectedItem()).id : null;
    String groupId = hasGroups ? "" + ((UserGroup) mGroupSpinner.getSelectedItem()).id : null;
    Boolean accepted = hasAccept ? mAcceptTermsSwitch.isChecked() : false;
    mApi.submitExtraRegisterInfo(teamId, groupId, accepted, new com.fennenor.app.rest.Callback<EmptyResponse>(this) {
      @Override
      public void onSuccess(EmptyResponse dto) throws IllegalStateException {
        // Only isFinishing does anything here; milestone callbacks from the features refresh are
        // ignored.
        ApiCallback.InteractionListener listener = new ApiCallback.InteractionListener() {
          @Override
          public boolean isFinishing() {
            return ExtraRegisterActivity.this.isFinishing();
          }

          @Override
          public void handleMilestonesAchieved(DTO dto, DialogInterface.OnDismissListener listener) {
          }
        };
        // Each emission of the features observable ends loading, opens HomeWebActivity with
        // "tabone" and finishes this activity, so Back does not return to the form.
        SeiMaisApplication.getInstance()
            .getFeaturesUpdatedObservable(listener)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(features -> {
              ExtraRegisterActivity.this.setLoading(false);
              ExtraRegisterActivity.this.startActivity(
                  NavigationManager.getIntent(ExtraRegisterActivity.this, HomeWebActivity.class,
                      "tabone"));
              ExtraRegisterActivity.this.finish();
            });
      }

      // Both error paths only clear the loading state, leaving the form filled in so register can
      // be pressed again.
      @Override
      public void onError(EmptyResponse dto) throws IllegalStateException {
        ExtraRegisterActivity.this.setLoading(false);
      }

      @Override
      public void onError(RetrofitError error) throws IllegalStateException {
        ExtraRegisterActivity.this.setLoading(false);
      }
    });
  }

  /**
   * Applies the fullscreen system UI flags from ViewUtil to the decor view; onWindowFocusChanged
   * calls it again, because these flags can be cleared while focus moves, for example to the terms
   * dialog.
   */
  public void fullscreen() {
    getWindow().getDecorView()
        .setSystemUiVisibility(ViewUtil.getFullscreenFlags());
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    fullscreen();
  }

  private void populateDepartmentsSpinner(final ArrayList<TeamDepartment> teamDepartments) {
    mDepartmentSpinner.setList(teamDepartments);
    mDepartmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A new department drops any earlier team choice, so the button stays disabled until the
        // refilled team spinner fires the shared listener; the team spinner is shown even if the
        // response had no teams of its own.
        mRegisterButton.setEnabled(false);
        mTeamSpinner.setVisibility(View.VISIBLE);
        populateTeamsSpinner(
            ((TeamDepartment) mDepartmentSpinner.getItem(position)).teams);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  /**
   * Each department change replaces the list but reattaches the same shared listener, so team
   * selections still go through the enable check.
   */
  private void populateTeamsSpinner(final ArrayList<Team> teams) {
    mTeamSpinner.setList(teams);
    mTeamSpinner.setOnItemSelectedListener(mItemSelectedListener);
  }

  private void populateGroupsSpinner(final ArrayList<UserGroup> groups) {
    mGroupSpinner.setList(groups);
    mGroupSpinner.setOnItemSelectedListener(mItemSelectedListener);
  }

  @Override
  public String getAnalyticsScreenName() {
    return "Add extras register";
  }

  @Override
  public boolean isHome() {
    return true;
  }

  @Override
  public boolean isHomeActivity() {
    return true;
  }
}
