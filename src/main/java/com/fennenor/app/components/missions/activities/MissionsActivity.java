/*
 * Lists missions fetched through a Retrofit MissionsService, but only while the Courses feature is
 * enabled. The feature check is repeated in onCreate and in onResume. Every paginate call sends a
 * getMissions request through an ApiCallback backed by an ApiCache. Each response clears
 * mArrayList and refills it, and the adapter wraps that same list, so the rows follow it. The
 * refresh button empties the list before reloading, and a tapped row's Mission is passed to
 * onMissionClick.
 */
package com.fennenor.app.components.missions.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.api.ApiCache;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.components.missions.adapters.MissionsAdapter;
import com.fennenor.app.components.missions.api.MissionsService;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.rest.dto.MissionsResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.viewgroup.RoundedLinearLayout;

import java.util.ArrayList;

public class MissionsActivity extends HeaderActivity implements ApiCallback.InteractionListener {
    private MissionsService mMissionsService;
    @BindView(android.R.id.list)
    ListView mListView;
    @BindView(android.R.id.empty)
    RoundedLinearLayout mEmptyText;
    private MissionsAdapter mAdapter;
    private ArrayList<Mission> mArrayList;

    public static Intent getIntent(Context context) {
        return new Intent(context, MissionsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not return from onCreate, so the layout, bindings and adapter below are
        // still set up.
        if (!mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Courses)) {
            finish();
        }

        setContentView(R.layout.activity_child_list_layout);
        ButterKnife.bind(this);

        mMissionsService =
                SeiMaisApplication.getInstance().getRetrofit().create(MissionsService.class);

        enableRefreshButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the list and notifying the adapter before the reload removes the old
                // rows while the new request is in flight. mArrayList and mAdapter are created
                // further down, before any click can occur.
                mListView.scrollTo(0, 0);
                mArrayList.clear();
                mAdapter.notifyDataSetChanged();
                paginate();
            }
        });

        mArrayList = new ArrayList<>();
        // The adapter gets the empty list, so its total, taken from the list size at construction,
        // is 0 here.
        mAdapter = new MissionsAdapter(this, mColorUtil, mArrayList);
        ((ContainerTextView) mEmptyText.findViewById(R.id.tv_title)).setText(R.string.feed_no_items);
        mListView.setEmptyView(mEmptyText);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem returns null for a position past the end of the list, and that null is
                // passed on unchanged.
                onMissionClick(mAdapter.getItem(i));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Courses)) {
            finish();
        }

        // onResume also runs right after onCreate, so this is where the first load happens. Every
        // later return to the screen reloads the list.
        paginate();
    }

    @Override
    protected boolean isRootView() {
        return false;
    }

    protected void paginate() {
        setLoading(true);
        // A new ApiCache is built on each call, keyed by the string from getCacheKey.
        ApiCache<MissionsResponse> cache =
                new ApiCache<MissionsResponse>(MissionsResponse.class,
                        SeiMaisApplication.getInstance().getApiDbHelper()) {
                    @Override
                    public String getCacheKey() {
                        return "";
                    }
                };
        ApiCallback<MissionsResponse> callback = new ApiCallback<MissionsResponse>(this, cache) {
            @Override
            public void onFromCache(MissionsResponse dto) throws IllegalStateException {
                setLoading(true, true);
                onSuccess(dto);
            }

            @Override
            public void onSuccess(MissionsResponse dto) throws IllegalStateException {
                // Clearing before addAll makes each response replace the list rather than append
                // to it. Two deliveries, one from cache and one from onSuccess, therefore do not
                // duplicate rows.
                mArrayList.clear();
                mArrayList.addAll(dto.getResults());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                // Switches off the loading state set at the start of paginate.
                setLoading(false);
            }
        };

        mMissionsService.getMissions().enqueue(callback);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.missions);
    }

    @Override
    public String getAnalyticsScreenName() {
        return getString(R.string.missions);
    }
}
