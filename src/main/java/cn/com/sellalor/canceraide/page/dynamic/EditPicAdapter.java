/*
 * Shows the edit screen's picture thumbnails and lets the user delete one. It works directly on
 * the caller's two parallel lists: picShowPaths supplies the image to display and the item count,
 * and a delete removes the same index from both lists so they stay aligned. When the last picture
 * is removed, the RecyclerView is hidden.
 */
package cn.com.sellalor.canceraide.page.dynamic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.page.comment.PicViewHolder;
import cn.com.sellalor.canceraide.util.ThumbnailImageLoader;

import java.util.ArrayList;

public class EditPicAdapter extends RecyclerView.Adapter<PicViewHolder> {

    private ArrayList<String> picPaths;
    private ArrayList<String> picShowPaths;
    private RecyclerView recyclerView_pic;
    private ThumbnailImageLoader imageLoader;

    public EditPicAdapter(Context context, RecyclerView recyclerView_pic
            , ArrayList<String> picPaths, ArrayList<String> picShowPaths) {
        this.picPaths = picPaths;
        this.picShowPaths = picShowPaths;
        this.recyclerView_pic = recyclerView_pic;

        imageLoader = new ThumbnailImageLoader(context);
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_thumbnail, viewGroup, false);

        return new PicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PicViewHolder holder, int position) {
        imageLoader.displayImage(picShowPaths.get(position), holder.iv_thumbnail);
        holder.iv_delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The position is read at click time, because earlier deletions shift indexes
                // after binding; NO_POSITION means the holder no longer maps to an item.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                picPaths.remove(position);
                picShowPaths.remove(position);
                if(picShowPaths.size()<=0){
                    recyclerView_pic.setVisibility(View.GONE);
                }
                // A full refresh, since every item after the removed index moves up by one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return picShowPaths.size();
    }

}
