/*
 * Backs a ListView with a caller-owned list of missions. The adapter keeps a reference to that
 * list, so the owner's changes show once notifyDataSetChanged is called. Each row shows the title
 * and description, a per-position background colour from ColorUtil, and a Picasso-loaded
 * thumbnail. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.fennenor.app.components.missions.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.ui.adapter.PaginatableAdapter;
import com.fennenor.app.util.ColorUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MissionsAdapter extends PaginatableAdapter {
    private final LayoutInflater inflater;
    private final Context mContext;
    private final int mTotal;
    private final List<Mission> missions;

    private final ColorUtil mColorUtil;

    public MissionsAdapter(Context mContext, ColorUtil colorUtil, List<Mission> missions) {
        this.missions = missions;
        this.mContext = mContext;
        // The size is read only once, here, so later additions to the list do not change
        // getTotalResults. An empty list yields 0.
        mTotal = missions.size();
        mColorUtil = colorUtil;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MissionsAdapter(Context mContext, ColorUtil colorUtil, List<Mission> missions, int total) {
        this.missions = missions;
        this.mContext = mContext;
        // This constructor takes the total from the caller, so it can differ from the current list
        // size.
        this.mTotal = total;
        mColorUtil = colorUtil;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Mission getItem(int i) {
        // Positions at or past the end return null. For example, with 3 missions, i = 3 gives 3 <
        // 4, so the result is null.
        if (missions.size() < i + 1)
            return null;
        return missions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so row 2 has id 2.
        return i;
    }

    @Override
    public int getTotalResults() {
        return mTotal;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        View view = convertView;

        // A new row is inflated only when no recycled view is offered, and its holder is stored in
        // the tag. A recycled view's holder is read back from that tag, which skips the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_mission, null);

            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv_thumb);
            holder.description = (TextView) view.findViewById(R.id.tv_description);
            holder.container = view.findViewById(R.id.container);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.position = i;
        Mission mission = getItem(i);

        // When the position has no mission, the view is returned without binding any fields.
        if (mission == null) {
            return view;
        }

        holder.title.setText(mission.getTitle());
        holder.description.setText(mission.getDescription());
        // The colour depends only on the position i, not on the mission itself.
        holder.container.setBackgroundColor(mColorUtil.getListColor(i));

        // Picasso resolves the photo path through ImageManager and shows the same drawable while
        // loading and on error. Loading into a recycled ImageView replaces any earlier request for
        // that view.
        Picasso.with(mContext).load(ImageManager.getAbsolutePhotoUrl(
                mission.getPhotoUrl()))
                .placeholder(R.drawable.ic_gamelet_no_image)
                .error(R.drawable.ic_gamelet_no_image).into(holder.thumbnail);

        return view;
    }

    static class ViewHolder {
        View container;
        TextView description;
        int position;
        ImageView thumbnail;
        TextView title;
    }
}
