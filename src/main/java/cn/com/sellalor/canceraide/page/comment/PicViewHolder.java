/*
 * Holds the thumbnail and delete button of one row that PicAdapter inflates from item_thumbnail,
 * each found once by id in the constructor.
 */
package cn.com.sellalor.canceraide.page.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.com.sellalor.canceraide.R;

public class PicViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_thumbnail;
    public ImageView iv_delete;


    public PicViewHolder(View itemView) {
        super(itemView);

        iv_thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
    }


}
