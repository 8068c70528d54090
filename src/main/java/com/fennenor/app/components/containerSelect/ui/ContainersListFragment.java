/*
 * Shows the containers found by a search in a grid and reports the tapped container to the view
 * model shared through the hosting activity. Results arrive through the view model's response
 * LiveData, and the back button pops this fragment off the back stack.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.components.containerSelect.adapter.ContainersAdapter;
import com.fennenor.app.components.containerSelect.vm.SelectContainerViewModel;

public class ContainersListFragment extends Fragment {

    @BindView(R.id.list)
    GridView list;

    private ContainersAdapter adapter;
    private SelectContainerViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the view model to the activity lets this fragment share results and the chosen
        // container with SelectContainerFragment, which gets the view model the same way.
        viewModel = ViewModelProviders.of(getActivity()).get(SelectContainerViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_container_list, container, false);
        ButterKnife.bind(this, v);

        adapter = new ContainersAdapter(getContext());

        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, itemView, position, id) -> viewModel.setContainer(adapter.getItem(position)));

        viewModel.getResponse().observe(getViewLifecycleOwner(), availableContainersResponse -> {
            // An empty result leaves the grid as it was; SelectContainerFragment shows the error
            // dialog for that case.
            if (availableContainersResponse.getResults().size() == 0) return;
            adapter.setContainers(availableContainersResponse.getResults());
            adapter.notifyDataSetChanged();
        });

        return v;
    }

    @OnClick(R.id.systemBackButton)
    public void close() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
