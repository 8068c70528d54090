/*
 * Shows a gamelet's download progress and, once the host reports the download finished, turns the
 * progress bar into a pulsing play button that opens the gamelet. It is built by one of two
 * factory methods, taking a Gamelet or a Battle in its arguments; with a Battle, each resume also
 * lays out a head-to-head view of the player and the opponent with a status line. The host
 * activity must implement OnFragmentInteractionListener; it pushes progress through updateProgress
 * and completion through downloadFinished, and is asked again on each resume so a finished
 * download is shown even after the fragment was recreated. Views are bound in onCreateView and
 * released in onDestroyView.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fennenor.app.R;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.model.Battle;
import com.fennenor.app.model.Gamelet;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.util.ColorUtil;
import com.makeramen.RoundedImageView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DownloadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadFragment extends BaseFragment {
    private int realProgress;

    @BindView(R.id.progressBar) ProgressBar mProgressBar;
    @BindView(R.id.iv_play) ImageView mIvPlay;
    @BindView(R.id.tv_play) ContainerTextView mTvPlay;
    @BindView(R.id.fl_play) FrameLayout mFlPlay;
    @BindView(R.id.container) LinearLayout mContainer;

    @BindView(R.id.tv_battle_gamelet_title) TextView tvBattleGameletTitle;

    @BindView(R.id.iv_battle_me_bg) ImageView ivBattleMeBg;
    @BindView(R.id.iv_battle_me) RoundedImageView ivBattleMe;
    @BindView(R.id.iv_battle_other_bg) ImageView ivBattleOtherBg;
    @BindView(R.id.iv_battle_other) RoundedImageView ivBattleOther;
    @BindView(R.id.tv_battle_status) TextView tvBattleStatus;
    @BindView(R.id.ll_battle) LinearLayout llBattle;
    @BindView(R.id.fl_battle_me) FrameLayout flBattleMe;
    @BindView(R.id.fl_battle_other) FrameLayout flBattleOther;
    @BindView(R.id.iv_logo) ImageView ivLogo;

    private Unbinder unbinder;

    private Battle mBattle;
    private Gamelet mGamelet;
    /**
     * Separate from BaseFragment's private listener; set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;


    /**
     * Each factory stores its model under its own key, so onCreate can tell a plain download from
     * a battle by which key is present.
     */
    public static Fragment newInstance(Gamelet gamelet) {
        DownloadFragment df = new DownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_GAMELET, gamelet);
        df.setArguments(bundle);
        return df;
    }

    public static Fragment newInstance(Battle battle) {
        DownloadFragment df = new DownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_BATTLE, battle);
        df.setArguments(bundle);
        return df;
    }

    @OnClick(R.id.fl_play)
    public void onPlayClick() {
        // Taps before the host reports completion do nothing.
        if (!mListener.isDownloadFinished()) return;
        mListener.openGamelet();
    }

    public DownloadFragment() {
        // Required empty public constructor
    }

    private static final String ARG_GAMELET = "ARG_GAMELET";
    private static final String ARG_BATTLE = "ARG_BATTLE";

    private static final int FAKE_DOWNLOAD_DURATION = 6000;
    private static final int FAKE_DOWNLOAD_STEP = 150;

    /**
     * Host contract: isDownloadFinished is asked on each resume and each play tap, openGamelet
     * runs on a tap after completion, and hideActionBar is called when a battle is shown.
     */
    public interface OnFragmentInteractionListener {
        void openGamelet();
        boolean isDownloadFinished();
        void hideActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The battle layout runs first, so that setupPlayButton can then overwrite the status line
        // it wrote.
        if (mBattle != null) {
            setupBattleView();
        }

        // Covers a download that completed while the fragment was paused or before it was created;
        // progress is forced to 100 and the play button replaces the bar.
        if (mListener.isDownloadFinished()) {
            mProgressBar.setProgress(100);
            setupPlayButton();
        }
    }

    private Handler mChangeBackgroundHandler = new Handler();
    private static final int BACKGROUND_CHANGE_DELAY = 500;

    /**
     * Hides the action bar and logo, shows the battle row, loads both avatars, picks the status
     * text and slides the two avatar frames in from opposite sides.
     */
    private void setupBattleView() {
        mListener.hideActionBar();
        llBattle.setVisibility(View.VISIBLE);
        ivLogo.setVisibility(View.GONE);

        // setBackground exists only from API 16; older versions get the same gradient through the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ivBattleMeBg.setBackground(
                    mColorUtil.getPictureGradientBackground(
                            getResources().getDimension(R.dimen.battle_results_avatar_size)));
            ivBattleOtherBg.setBackground(
                    mColorUtil.getPictureGradientBackground(
                            getResources().getDimension(R.dimen.battle_results_avatar_size)));
        } else {

            ivBattleMeBg.setBackgroundDrawable(
                    mColorUtil.getPictureGradientBackground(
                            getResources().getDimension(R.dimen.battle_results_avatar_size)));
            ivBattleOtherBg.setBackgroundDrawable(
                    mColorUtil.getPictureGradientBackground(
                            getResources().getDimension(R.dimen.battle_results_avatar_size)));
        }

        // The player's own photo comes from preferences; the opponent is found by passing the
        // player's public token to getOtherUser.
        ImageManager.setUrlDrawable(getContext(),ivBattleMe, mPreferences.getPhotoUrl(),  R.drawable.icon_profile);
        // The opponent photo is loaded only when its URL is non-null and non-empty; otherwise
        // ivBattleOther keeps whatever the layout set.
        if (mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url() != null &&
                !mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url().isEmpty()) {
            ImageManager.setUrlDrawable(getContext(),ivBattleOther, ImageManager.getAbsolutePhotoUrl(mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url()),  R.drawable.random_opponent_thumb);
        }

        if (mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url() != null &&
                !mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url().isEmpty()) {
            ImageManager.setUrlDrawable(getContext(),ivBattleOther, ImageManager.getAbsolutePhotoUrl(mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url()),  R.drawable.icon_profile);
        }

        Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in_slide_left);
        Animation animation2 =
                AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in_slide_right);


        tvBattleGameletTitle.setText(mBattle.getGameletInfo().getTitle());

        // Status choice, traced: a battle that is not new shows "already played"; a new battle
        // whose opponent has no public token shows "searching opponent"; a new battle with a known
        // opponent keeps the default "will be notified".
        String statusText = getString(R.string.your_friend_will_be_notified);
        if(!mBattle.isNewBattle()) {
            statusText = getString(R.string.your_friend_already_played);
        } else {
            if (mBattle.getOtherUser(mPreferences.getPublicToken()).getPublicToken() == null) {
                statusText = getString(R.string.searching_opponent);

                if (mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url() != null &&
                        !mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url().isEmpty()) {
                    ImageManager.setUrlDrawable(getContext(), ivBattleOther, ImageManager.getAbsolutePhotoUrl(mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url()), R.drawable.random_opponent_thumb);
                }
            }
        }



        tvBattleStatus.setText(statusText);


        flBattleOther.startAnimation(animation2);
        flBattleMe.startAnimation(animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if(getArguments().containsKey(ARG_GAMELET))
                mGamelet = (Gamelet) getArguments().getSerializable(ARG_GAMELET);

            if(getArguments().containsKey(ARG_BATTLE))
                mBattle = (Battle) getArguments().getSerializable(ARG_BATTLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public void downloadFinished() {
        setupPlayButton();
    }

    /**
     * Called by the host with the new percentage and written straight to the bar, so it needs the
     * views to be bound.
     */
    public void updateProgress(int newProgress) {
        realProgress = newProgress;
        mProgressBar.setProgress(newProgress);
    }

    private void setupPlayButton() {
        // In a battle where no opponent has been matched yet, the status is replaced by "no
        // opponent yet" once the game can be played.
        if (mBattle != null && mBattle.getOtherUser(mPreferences.getPublicToken()).getPublicToken() == null) {
            tvBattleStatus.setText(R.string.no_opponent_yet);
        }
        mTvPlay.setText(getString(R.string.play));
        mTvPlay.repaintColorsByTag(null);
        mIvPlay.setVisibility(View.VISIBLE);
        mFlPlay.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        // The highlight lightened by 0.2 at both ends and by 0.6 in the middle gives a
        // left-to-right band, light to lighter to light, across the button.
        int light_highlight = ColorUtil.lighter(mColorUtil.getHighlightColor(), 0.2f);
        int mid_highlight = ColorUtil.lighter(mColorUtil.getHighlightColor(), 0.6f);
        int end_color = light_highlight;
        int[] array = new int[]{
                light_highlight,
                mid_highlight,
                end_color};
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                array);
        mIvPlay.setImageDrawable(drawable);
        // Fades from invisible to opaque in 500 ms and back, repeating forever, so the highlight
        // pulses with a 1000 ms period.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        mIvPlay.setAnimation(anim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any callbacks still queued on the handler so none run after the fragment is
        // destroyed.
        mChangeBackgroundHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the views must not be touched after this.
        unbinder.unbind();
    }
}
