/*
 * Builds and shows the app's reward pop-ups for an activity: a badge dialog and a milestone
 * dialog. Each is inflated from its own layout into a transparent, untitled window that spans the
 * screen width. Both share helpers that play a bonus sound and count a coin total up in a text
 * view. The badge dialog also fills round value badges through showCircle, which hides any badge
 * whose value is zero. The show methods build and show views directly, so they belong on the UI
 * thread, and the optional dismiss listener is how a caller learns the dialog closed.
 */
package com.fennenor.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.model.Badge;
import com.squareup.picasso.Picasso;

public class DialogManager {
    private static final int MAX_EDIT_SIDE_INFO_LENGTH = 500;

    /**
     * Used for inflation, strings, sound, image loading and as the dialog's owner; when null,
     * showBadgeDialog returns without doing anything.
     */
    private final Activity mActivity;

    public DialogManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Fills the badge layout from the badge's fields and shows it. A positive currentCoins adds
     * the sound and a counting coin total, and showEvents decides whether the events badge may
     * appear at all.
     */
    public void showBadgeDialog(final Badge badge, DialogInterface.OnDismissListener dismissListener, int currentCoins, boolean showEvents) {
        if (mActivity == null) {
            return;
        }

        final Dialog dialog = new Dialog(mActivity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = mActivity.getLayoutInflater().inflate(R.layout.dialog_badge, null);
        dialog.setContentView(contentView);

        TextView tvName = contentView.findViewById(R.id.tv_name);
        TextView tvDescription = contentView.findViewById(R.id.tv_description);
        TextView tvDate = contentView.findViewById(R.id.tv_date);
        final ImageView ivIcon = contentView.findViewById(R.id.iv_pic);
        final ImageView ivClose = contentView.findViewById(R.id.iv_close);

        tvName.setText(badge.getTitle());

        ViewGroup coins = contentView.findViewById(R.id.badgeCoinsLayout);
        // The coins badge is hidden when the badge grants zero coins; otherwise its label picks
        // singular or plural, e.g. 1 gives the coin string and 5 the coins string.
        showCircle(coins, badge.getCoins(), true);
        if (badge.getCoins() == 1) {
            ((TextView) contentView.findViewById(R.id.badgeCoinsLayout).findViewById(R.id.label)).setText(R.string.coin);
        } else {
            ((TextView) contentView.findViewById(R.id.badgeCoinsLayout).findViewById(R.id.label)).setText(R.string.coins);
        }

        // Points work the same way, but with the thinner 5-pixel border and a label found by its
        // own id.
        ViewGroup points = contentView.findViewById(R.id.badgePointsLayout);
        showCircle(points, badge.getPoints(), false);
        if (badge.getPoints() == 1) {
            ((TextView) contentView.findViewById(R.id.badgePointsLabel)).setText(R.string.point);
        } else {
            ((TextView) contentView.findViewById(R.id.badgePointsLabel)).setText(R.string.points);
        }

        ViewGroup events = contentView.findViewById(R.id.badgeEventsLayout);
        if (showEvents) {
            // Only a won count above one is shown: 1 maps to 0, which showCircle treats as hide,
            // while 3 is shown as 3.
            showCircle(events, events.findViewById(R.id.value), badge.getWon() > 1 ? badge.getWon() : 0, true);
        } else {
            events.setVisibility(View.GONE);
        }

        // The earned date fills a format string resource; without a date the line is removed from
        // the layout.
        if (badge.getEarnedDate() != null) {
            tvDate.setText(String.format(mActivity.getString(R.string.conquered_badge_at), badge.getEarnedDate()));
        } else {
            tvDate.setVisibility(View.GONE);
        }

        if (badge.isBadgeEarned()) {
            tvDescription.setText(badge.getWinText());
        } else {
            tvDescription.setText(badge.getDescription());
        }

        // Skipped when currentCoins is zero or negative, which leaves the coin circle at the
        // visibility the layout gives it.
        if (currentCoins > 0) {
            playBonus();
            contentView.findViewById(R.id.ll_circle).setVisibility(View.VISIBLE);
            animateCoinsTextView(contentView.findViewById(R.id.tv_coins), currentCoins);
        }

        // The same drawable is the placeholder while loading and the fallback when loading fails.
        Picasso.with(mActivity).load(ImageManager.getAbsolutePhotoUrl(badge.getImage()))
                .placeholder(R.drawable.ic_gamelet_no_image).error(R.drawable.ic_gamelet_no_image).into(ivIcon);

        dialog.getWindow().getAttributes().windowAnimations = R.style.BadgeDialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showBadgeDialog(final Badge badge, DialogInterface.OnDismissListener dismissListener, int currentCoins) {
        showBadgeDialog(badge, dismissListener, currentCoins, true);
    }

    /**
     * Each message parses the view's current text, adds one, queues the next message 5 ms later
     * while still below coins, then writes the new value. Starting from "0" with coins 3, the view
     * shows 1, 2, 3 and stops. The view must already hold an integer, since Integer.valueOf throws
     * otherwise, and one step always runs, so the view ends at least one above its start.
     */
    private void animateCoinsTextView(final TextView tv_coins, final int coins) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int currentCoin = Integer.valueOf(tv_coins.getText().toString());
                currentCoin += 1;
                if (currentCoin < coins) {
                    this.sendEmptyMessageDelayed(0, 5);
                }
                final int finalCurrentCoins = currentCoin;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_coins.setText(finalCurrentCoins + "");
                    }
                });
            }
        };

        handler.sendEmptyMessage(0);
    }

    /**
     * Requires a non-null activity. The coin count animates and the bonus sound plays whether or
     * not coins were won.
     */
    public void showMilestoneDialog(final String milestoneTitle, DialogInterface.OnDismissListener dismissListener, int currentCoins) {
        final Dialog dialog = new Dialog(mActivity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = mActivity.getLayoutInflater().inflate(R.layout.dialog_milestone, null);
        dialog.setContentView(contentView);

        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        TextView tvDescription = contentView.findViewById(R.id.tv_description);

        animateCoinsTextView(contentView.findViewById(R.id.tv_coins), currentCoins);

        dialog.getWindow().getAttributes().windowAnimations = R.style.BadgeDialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // With zero coins the coin circle is hidden and the text only congratulates; otherwise it
        // also states the coin total.
        if (currentCoins == 0) {
            contentView.findViewById(R.id.ll_circle).setVisibility(View.GONE);

            tvDescription.setText("Conquista: " + milestoneTitle + "\n\nParabéns!");
        } else {
            tvDescription.setText("Conquista: " + milestoneTitle + "\n\nParabéns! Acabaste de ganhar " + currentCoins + " moedas.");
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        playBonus();
    }

    /** Plays the bonus sound once; its player is released when it ends. */
    private void playBonus() {
        MediaPlayer bonus = MediaPlayer.create(mActivity, R.raw.bonus);
        bonus.setOnCompletionListener(MediaPlayer::release);
        bonus.start();
    }

    private void showCircle(ViewGroup viewGroup, int value, boolean bigBorder) {
        showCircle(viewGroup, viewGroup.findViewById(R.id.value), value, bigBorder);
    }

    /**
     * The background must be a LayerDrawable whose layer with id circle is a GradientDrawable. A
     * group with no background still gets its number but keeps its default colours.
     */
    private void showCircle(ViewGroup viewGroup, final TextView textView, int value, boolean bigBorder) {
        if (value == 0) {
            viewGroup.setVisibility(View.GONE);
            return;
        }

        viewGroup.setVisibility(View.VISIBLE);

        textView.setText(String.valueOf(value));
        LayerDrawable drawables = (LayerDrawable) viewGroup.getBackground();

        if (drawables == null) {
            return;
        }

        GradientDrawable shape = (GradientDrawable) drawables.findDrawableByLayerId(R.id.circle);

        shape.setColor(SeiMaisApplication.getInstance().getColorUtil().getMenuBackgroundColor());
        // Fill takes the app's menu background colour and border its highlight colour; stroke
        // width is in pixels, 10 for the big border and 5 otherwise.
        shape.setStroke(bigBorder ? 10 : 5, SeiMaisApplication.getInstance().getColorUtil().getHighlightColor());
    }
}
