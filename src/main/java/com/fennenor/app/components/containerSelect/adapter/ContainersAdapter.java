/*
 * Supplies Container items to a grid and shows each one's name and a remotely loaded photo in a
 * recycled cell. The public methods replace, extend, clear or trim the list, but none of them
 * notifies the grid, so callers must call notifyDataSetChanged afterwards.
 */
package com.fennenor.app.components.containerSelect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.api.model.Container;
import com.fennenor.app.manager.ImageManager;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContainersAdapter extends BaseAdapter {

    private ArrayList<Container> containers;

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Holds the Picasso setup with an OkHttp downloader; getView builds a Picasso instance from it
     * on each call.
     */
    private final Picasso.Builder builder;

    public ContainersAdapter(final Context ctx) {
        mContext = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containers = new ArrayList<>();

        builder = new Picasso.Builder(ctx);
        builder.downloader(new OkHttpDownloader(ctx));
    }

    public void setContainers(final ArrayList<Container> containers) {
        // Keeps the caller's list itself, so later addAll, clear and removeItem change that list
        // too; null must not be passed, because getCount calls size on it.
        this.containers = containers;
    }

    public void addAll(final ArrayList<Container> newContainers) {
        containers.addAll(newContainers);
    }

    public void clear() {
        containers.clear();
    }

    @Override
    public int getCount() {
        return containers.size();
    }

    @Override
    public Container getItem(int position) {
        return containers.get(position);
    }

    public Container removeItem(int position) {
        return containers.remove(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after removeItem and do not identify a container.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View v = convertView;
        // Only a new cell inflates the layout and looks up its views; a recycled cell reuses the
        // holder stored in its tag.
        if (v == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.grid_item_container, null);
            holder.title = (TextView) v.findViewById(R.id.tv_name);
            holder.thumb = (ImageView) v.findViewById(R.id.iv_pic);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Container container = getItem(position);
        holder.title.setText(container.getName());
        // The placeholder shows while the photo loads, and the error image replaces it if loading
        // fails.
        builder.build()
                .load(ImageManager.getAbsolutePhotoUrl(container.getPhotoUrl()))
                .placeholder(R.drawable.icon_profile)
                .error(R.drawable.ic_gamelet_no_image)
                .into(holder.thumb);

        return v;
    }

    static class ViewHolder {
        TextView title;
        ImageView thumb;
    }
}
