package com.fennenor.app.modules.hotornot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.modules.hotornot.model.Experiment;
import com.fennenor.app.util.ColorUtil;

import java.util.ArrayList;

/**
 * Backs the experiments list. Each row shows the experiment title over a background colour
 * requested by row position.
 */
public class ExperimentsAdapter extends BaseAdapter {

	private ArrayList<Experiment> data;
	private final LayoutInflater inflater;
	private final Context context;
	private ColorUtil mColorUtil;

	public ExperimentsAdapter(final Context context, final ArrayList<Experiment> createList) {
		super();

		this.data = createList;
		this.context = context;
		mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Experiment getItem(int position) {
		// Positions past the end return null instead of throwing. For example, with 3 items,
		// position 3 gives 3 < 4, so the result is null.
		if(data.size() < position+1){
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;
		final View view;
		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			view = inflater.inflate(R.layout.list_item_experiment, null);
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.container = view.findViewById(R.id.container);
			view.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.position = position;
		// Bind the data efficiently with the holder.
		Experiment item = getItem(position);

		// A null item returns the row unbound, so a recycled row keeps the title and colour it
		// last showed.
		if (item == null) {
			return view;
		}

		holder.title.setText(item.title);
		// The colour is requested by row position rather than by item.
		holder.container.setBackgroundColor(mColorUtil.getListColor(position));
		return view;
	}

	private static class ViewHolder {
		int position;
		TextView title;
		View container;
	}

}
