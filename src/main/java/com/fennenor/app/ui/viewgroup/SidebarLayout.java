/*
 * A sidebar container that wires its inflated buttons to a host through SidebarInteractionListener
 * and fills itself from stored app preferences. onFinishInflate builds one underlined link row per
 * privacy-policy link, and shows or hides the backoffice and voucher entries depending on a stored
 * URL and a feature flag. It also attaches click handlers to the profile and settings buttons. The
 * host sets the listener and then pushes state in through setCoins, setLoadingCoins,
 * loadNotificationsSection and appendSectionView. SectionView and LinkSectionView are the row
 * widgets; the first has a count badge and a spinner, the second opens a URL on click.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.v2.SettingsActivity;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.rest.dto.NotificationsFeedResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerLinearLayout;
import com.fennenor.app.util.Optional;

import java.util.ArrayList;

/**
 * Relies on the inflated XML holding privacy_policy_links, backoffice_url, profile_button,
 * voucher_button, settings_button and notifications_button. The profile and notifications ids must
 * be SectionView instances because later methods cast them.
 */
public class SidebarLayout extends ContainerLinearLayout {

    /**
     * Callbacks for every sidebar action that leaves the view. Privacy-policy link rows do not use
     * it; they start their activity through their own context.
     */
    public interface SidebarInteractionListener {
        void onNotificationsClick();
        void openMyProfile();
        void openRedeemVoucher();
        void startActivity(Intent intent);
        void startBottomActivity(Intent intent);
    }

    // data
    private SidebarInteractionListener mListener;

    public SidebarLayout(Context context) {
        super(context);
        init(context);
    }

    public SidebarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SidebarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode())
            return;

    }

    /**
     * May be called before or after inflation, because each click handler reads mListener only
     * when clicked. A null listener turns every listener-routed click into a no-op.
     */
    public void setSidebarInteractionListener(SidebarInteractionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onFinishInflate() {
        // Runs once the XML children exist, so every findViewById below can resolve; the super
        // call has to come first.
        super.onFinishInflate();

        if (isInEditMode()) return;

        ArrayList<PrivacyPolicyLink> privacyLinks = SeiMaisApplication.getInstance().getAppPreferences().getPrivacyPolicyLinks();
        LinearLayout privacyPolicyLinks = findViewById(R.id.privacy_policy_links);
        // Clears the container before adding rows, so any children declared for it in XML are
        // dropped and only the stored links remain.
        privacyPolicyLinks.removeAllViews();

        // Each row gets bottom padding of margin_large, a lock icon and an underlined title. Its
        // URL is wrapped in Optional so LinkSectionView.setUrl can skip attaching a click handler
        // when there is none.
        for (PrivacyPolicyLink privacyPolicyLink : privacyLinks) {
            LinkSectionView view = new LinkSectionView(getContext());
            view.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_large));
            view.setTitle(privacyPolicyLink.getName());
            view.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            view.setUrl(new Optional<>(privacyPolicyLink.getUrl()));
            privacyPolicyLinks.addView(view);
        }

        Optional<String> backofficeUrl = SeiMaisApplication.getInstance().getAppPreferences().getBackofficeUrl();
        // Visibility and click handling follow the stored URL: present makes the entry visible and
        // clickable, absent hides it with GONE so it takes no space.
        if (!backofficeUrl.isEmpty()) {
            findViewById(R.id.backoffice_url).setOnClickListener(v -> {
                if (mListener != null) {
                    // The URL is captured when onFinishInflate runs, so a preference change
                    // afterwards does not reach this handler.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(backofficeUrl.get()));
                    mListener.startActivity(browserIntent);
                }
            });
            findViewById(R.id.backoffice_url).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.backoffice_url).setVisibility(View.GONE);
        }

        findViewById(R.id.profile_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.openMyProfile();
                }
            }
        });

        // The voucher entry appears only when the Vouchers feature is enabled at inflation time;
        // it is not re-checked later.
        if(SeiMaisApplication.getInstance().getAppPreferences().getFeatures().hasFeature(FeaturesPreferences.Feature.Vouchers)) {
            findViewById(R.id.voucher_button).setOnClickListener(v -> {
                if(mListener != null) {
                    mListener.openRedeemVoucher();
                }
            });
            findViewById(R.id.voucher_button).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.voucher_button).setVisibility(View.GONE);
        }

        findViewById(R.id.settings_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Settings is opened through startBottomActivity, not startActivity, so the
                    // host chooses how that screen is presented.
                    mListener.startBottomActivity(SettingsActivity.getIntent(getContext()));
                }
            }
        });



    }

    /**
     * Adds a SectionView at the end of the LinearLayout that holds settings_button and returns it.
     * The tag is icon + ":" + title, so a second call with the same pair, such as 7 and "Help"
     * giving the tag "7:Help", returns the existing view instead of adding a duplicate. The caller
     * attaches any click handling to the returned view.
     */
    public SectionView appendSectionView(int icon, String title) {
        LinearLayout parent = (LinearLayout) findViewById(R.id.settings_button).getParent();

        String tag = icon + ":" + title;
        if (parent.findViewWithTag(tag) != null)
            return (SectionView) parent.findViewWithTag(tag);

        SectionView sectionView = SectionView.create(getContext(), icon, title);
        sectionView.setTag(tag);
        ((LinearLayout) findViewById(R.id.settings_button).getParent()).addView(sectionView);
        return sectionView;
    }

    /**
     * The profile button doubles as the coins display; its spinner shows while the coin count
     * loads.
     */
    public void setLoadingCoins(boolean loading) {
        SectionView coinsButton = (SectionView) findViewById(R.id.profile_button);
        coinsButton.setLoading(loading);
    }

    /**
     * Clears the spinner first. The string overload of setCount is used, and it hides the badge
     * only for null, so the formatted sidebar_coins text stays visible even when coins is 0.
     */
    public void setCoins(int coins) {
        SectionView coinsButton = (SectionView) findViewById(R.id.profile_button);
        coinsButton.setLoading(false);
        coinsButton.setCount(String.format(getResources().getString(R.string.sidebar_coins), coins));
    }

    /**
     * Loads a section for a specific notification feed
     */
    public void loadNotificationsSection(NotificationsFeedResponse notification) {
        SectionView sectionView = (SectionView) findViewById(R.id.notifications_button);
        loadSection(sectionView, notification);
    }

    /**
     * Loads a section for a specific feed
     */
    protected void loadSection(final SectionView sectionView, final NotificationsFeedResponse notification) {
        // The section is made visible and its badge set from getUnread. The click handler is
        // replaced on each call, and it always reports onNotificationsClick whichever section was
        // passed.
        sectionView.setVisibility(View.VISIBLE);
        sectionView.setCount(notification.getUnread());

        sectionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNotificationsClick();
                }
            }
        });
    }

    /**
     * A sidebar row made from sidebar_item_button with an icon, a title, a count badge and a
     * loading spinner. It can be set up from XML attributes or through create.
     */
    public static class SectionView extends LinearLayout {

        /**
         * Built with the context-only constructor, so applyAttrs never runs; icon and title are
         * set directly, and setCount(0) hides the badge.
         */
        private static SectionView create(Context context, int drawable, String title) {
            SectionView view = new SectionView(context);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(drawable);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            view.setCount(0);
            return view;
        }

        public SectionView(Context context) {
            super(context);
            start(context);
        }

        public SectionView(Context context, AttributeSet attrs) {
            super(context, attrs);
            start(context);
            applyAttrs(attrs);
        }

        public SectionView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            start(context);
            applyAttrs(attrs);
        }

        /**
         * Inflating with this as the root attaches the row's children, and it has to happen before
         * applyAttrs, which looks up icon, title and count.
         */
        private void start(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.sidebar_item_button, this);
            setOrientation(LinearLayout.VERTICAL);

            if (isInEditMode())
                return;

        }

        /**
         * Without attributes nothing is applied. Otherwise the title defaults to app_name, the
         * icon to the modules drawable and the count to 0, which hides the badge. A hidden icon
         * becomes INVISIBLE, not GONE, so it still takes up space and titles stay aligned. The
         * TypedArray is recycled after the last read.
         */
        private void applyAttrs(AttributeSet attrs) {
            if (attrs != null) {
                TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                        R.styleable.SectionView, 0, 0);

                int resId = styledAttrs.getResourceId(R.styleable.SectionView_sectionTitle, R.string.app_name);
                String title = getContext().getString(resId);
                boolean hideIcon = styledAttrs.getBoolean(R.styleable.SectionView_sectionIconHidden, false);

                if (!hideIcon) {
                    int itemIcon = styledAttrs.getResourceId(R.styleable.SectionView_sectionIcon, R.drawable.modules);
                    ((ImageView) findViewById(R.id.icon)).setImageResource(itemIcon);
                } else {
                    findViewById(R.id.icon).setVisibility(INVISIBLE);
                }
                int count = styledAttrs.getInteger(R.styleable.SectionView_sectionCount, 0);

                setCount(count);
                ((TextView) findViewById(R.id.title)).setText(title);
                styledAttrs.recycle();
            }
        }

        public void setLoading(boolean loading) {
            findViewById(R.id.spinning).setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        /**
         * Only 0 hides the badge; any other value, negatives included, is shown as its decimal
         * text, so 5 shows "5".
         */
        public void setCount(int count) {
            if (count == 0) {
                findViewById(R.id.count).setVisibility(View.GONE);
                return;
            }

            ((TextView) findViewById(R.id.count)).setText("" + count);
            findViewById(R.id.count).setVisibility(View.VISIBLE);
        }

        /**
         * Only null hides the badge; any other string, "0" included, is shown as given.
         */
        public void setCount(String count) {
            if (count == null) {
                findViewById(R.id.count).setVisibility(View.GONE);
                return;
            }

            ((TextView) findViewById(R.id.count)).setText(count);
            findViewById(R.id.count).setVisibility(View.VISIBLE);
        }

    }

    /**
     * A sidebar row from sidebar_link_button that shows an underlined title and, when it has a
     * URL, opens that URL in a viewer activity on click.
     */
    public static class LinkSectionView extends LinearLayout {

        public LinkSectionView(Context context) {
            super(context);
            start(context);
        }

        public LinkSectionView(Context context, AttributeSet attrs) {
            super(context, attrs);
            start(context);
            applyAttrs(attrs);
        }

        public LinkSectionView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            start(context);
            applyAttrs(attrs);
        }

        private void start(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.sidebar_link_button, this);
            setOrientation(LinearLayout.VERTICAL);
        }

        /**
         * Also forces the icon VISIBLE, which undoes an INVISIBLE state set from
         * sectionIconHidden.
         */
        public void setImageResource(int resource) {
            ((ImageView) findViewById(R.id.icon)).setImageResource(resource);
            findViewById(R.id.icon).setVisibility(View.VISIBLE);
        }

        public void setTitle(String title) {
            SpannableString content = new SpannableString(title);
            // The underline covers the whole title, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, title.length(), 0);
            ((TextView) findViewById(R.id.title)).setText(content);
        }

        /**
         * An empty Optional leaves any existing click handler untouched. Otherwise each click
         * starts an ACTION_VIEW intent through the view's own context, not through the sidebar
         * listener, and a later call replaces the handler.
         */
        public void setUrl(final Optional<String> url) {
            if (url.isEmpty()) return;

            setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url.get()));
                getContext().startActivity(browserIntent);
            });
        }

        private void applyAttrs(AttributeSet attrs) {
            if (attrs != null) {
                // This reuses the SectionView styleable, with sectionUrl as the URL.
                TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                        R.styleable.SectionView, 0, 0);

                int resId = styledAttrs.getResourceId(R.styleable.SectionView_sectionTitle, R.string.app_name);
                String title = getContext().getString(resId);
                boolean hideIcon = styledAttrs.getBoolean(R.styleable.SectionView_sectionIconHidden, false);

                if (!hideIcon) {
                    int itemIcon = styledAttrs.getResourceId(R.styleable.SectionView_sectionIcon, R.drawable.modules);
                    ((ImageView) findViewById(R.id.icon)).setImageResource(itemIcon);
                } else {
                    findViewById(R.id.icon).setVisibility(INVISIBLE);
                }
                // A missing sectionUrl makes getString return null, and that null is wrapped in
                // Optional for setUrl. Unlike SectionView, no count attribute is read here.
                String sectionLinkStr = styledAttrs.getString(R.styleable.SectionView_sectionUrl);
                setUrl(new Optional<>(sectionLinkStr));
                setTitle(title);
                styledAttrs.recycle();
            }
        }
    }

}
