/*
 * Holds the views of one member row and switches its follow button between the followed and
 * not-followed looks; the adapter fills the fields on bind and calls one of the two methods
 * according to the bean's isFollowed flag.
 */
package cn.com.sellalor.canceraide.page.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.MyApplication;

public class GroupListViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_photo;
    public TextView tv_name, tv_sex, tv_age, tv_diseaseName;
    public Button btn_follow;

    public GroupListViewHolder(View itemView) {
        super(itemView);
        iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_sex = (TextView) itemView.findViewById(R.id.tv_sex);
        tv_age = (TextView) itemView.findViewById(R.id.tv_age);
        tv_diseaseName = (TextView) itemView.findViewById(R.id.tv_diseaseName);
        btn_follow = (Button) itemView.findViewById(R.id.btn_follow);
    }

    /**
     * Text colour is read through the application instance, so the holder needs no Context of its
     * own. Both methods set text, colour and background together, so a recycled row never keeps
     * part of the other state.
     */
    public void isFollow(){
        btn_follow.setText("已关注");
        btn_follow.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.green));
        btn_follow.setBackgroundResource(R.drawable.bg_btn_is_follow);
    }

    public void isNotFollow(){
        btn_follow.setText("关注");
        btn_follow.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.font_black));
        btn_follow.setBackgroundResource(R.drawable.bg_btn_not_follow);
    }
}
