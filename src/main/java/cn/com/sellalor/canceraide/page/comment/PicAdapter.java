/*
 * Shows a list of local image file paths as thumbnails, each with a delete button. The adapter
 * keeps the list passed in rather than a copy, so a delete here also shortens the caller's list.
 * When the last path is removed, it hides the RecyclerView it was given.
 */
package cn.com.sellalor.canceraide.page.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.util.ThumbnailImageLoader;

import java.util.ArrayList;

public class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {
    private RecyclerView recyclerView_pic;
    private ArrayList<String> picPaths;
    private ThumbnailImageLoader imageLoader;


    public PicAdapter(Context context, RecyclerView recyclerView_pic, ArrayList<String> picPaths) {
        this.picPaths = picPaths;
        this.recyclerView_pic = recyclerView_pic;
        // 加载图片
        imageLoader = new ThumbnailImageLoader(context);
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_thumbnail, parent, false);
        return new PicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PicViewHolder holder, int position) {
        // 加载缩略图
        imageLoader.displayImage("file://" + picPaths.get(position), holder.iv_thumbnail);
        // A new listener is set on each bind. It reads the holder's position at click time,
        // because the bind-time position can be stale after earlier deletions.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder has no current adapter position; returning avoids
                // remove(-1).
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Example: with [a, b, c] and a click on b, position is 1, leaving [a, c].
                // Deleting both remaining paths brings the size to 0 and hides the list.
                picPaths.remove(position);
                if(picPaths.size() <= 0)
                    recyclerView_pic.setVisibility(View.GONE);
                // A full refresh rebinds every row, so their indices match the shortened list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return picPaths.size();
    }
}
