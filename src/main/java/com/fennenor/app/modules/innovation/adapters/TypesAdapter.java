package com.fennenor.app.modules.innovation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.modules.innovation.model.InnovationHome.Type;
import com.fennenor.app.util.ColorUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Backs the list of innovation types. Each row shows the type name, its icon and a background
 * colour requested by position.
 */
public class TypesAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Context mContext;
	private final ColorUtil mColorUtil;
	private final List<Type> mTypes;
    private final int mTotal;

    public TypesAdapter(final Context context, final ColorUtil colorUtil, final List<Type> types) {
		super();
		mTypes = types;
		mContext = context;
        // The total is captured once here. Later changes to the list affect getCount but not
        // getTotalResults.
        mTotal = types.size();
		mColorUtil = colorUtil;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mTypes.size();
	}

	@Override
	public Type getItem(int position) {
		// Positions past the end return null instead of throwing. For example, with 2 types,
		// position 2 gives 2 < 3, so the result is null.
		if(mTypes.size() < position+1){
			return null;
		}
		return mTypes.get(position);
	}

    public int getTotalResults() {
        return mTotal;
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
			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			view = inflater.inflate(R.layout.list_item_innovation_type, null);
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.description = (TextView) view.findViewById(R.id.tv_description);
            // The description is hidden once, when the row is inflated, and is never bound.
            // Recycled rows therefore keep it hidden.
            holder.description.setVisibility(View.GONE);
			holder.thumbnail  = (ImageView) view.findViewById(R.id.iv_thumb);
			holder.container = view.findViewById(R.id.container);
			view.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.position = position;
		// Bind the data efficiently with the holder.
		Type item = getItem(position);

		// A null item returns the row unbound, so a recycled row keeps its previous name, colour
		// and icon.
		if (item == null) {
			return view;
		}

		holder.title.setText(item.getName());
        holder.container.setBackgroundColor(mColorUtil.getListColor(position));

        // The placeholder doubles as the error image, so a failed icon looks the same as one still
        // loading. Loading into a recycled ImageView replaces its earlier Picasso request.
        Picasso.with(mContext)
                .load(ImageManager.getAbsolutePhotoUrl(item.getIconUrl()))
                .placeholder(R.drawable.ic_gamelet_no_image)
                .error(R.drawable.ic_gamelet_no_image)
                .into(holder.thumbnail);
        return view;
    }

	static class ViewHolder {
		int position;
		TextView title;
		TextView description;
		View container;
		ImageView thumbnail;
	}

}
