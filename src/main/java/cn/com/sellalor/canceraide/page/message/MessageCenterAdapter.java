/*
 * Binds a shared list of message entries to RecyclerView rows, one row per entry. The list is held
 * by reference, so the owning fragment refills it and calls notifyDataSetChanged rather than
 * passing a new list. Each bound row loads the sender photo from a server path and formats the
 * time. Tapping a row opens the comment page for that entry's record.
 */
package cn.com.sellalor.canceraide.page.message;

import cn.com.sellalor.canceraide.constant.Constants;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.bean.MessageCenterBean;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.util.PhotoImageLoader;
import cn.com.sellalor.canceraide.util.Utils;

import java.util.ArrayList;

public class MessageCenterAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    private final String TAG = "MessageCenterAdapter";

    private Context context;
    private PhotoImageLoader photoImageLoader;
    /**
     * Holds the caller's list itself, so changes to it appear only after a notify call.
     */
    private ArrayList<MessageCenterBean.MessageBean> beanList;

    public MessageCenterAdapter(Context context, ArrayList<MessageCenterBean.MessageBean> beanList) {
        this.context = context;
        this.beanList = beanList;

        photoImageLoader = new PhotoImageLoader(context);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_center, parent, false);
        return new MessageViewHolder(v);
    }

    /**
     * 每个ViewHolder的行为
     */
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Final so that the click listener below captures the entry for this position.
        final MessageCenterBean.MessageBean bean = beanList.get(position);

        holder.setNameAndAlert(bean.userName, bean.alert);
        holder.tv_message_content.setText(bean.msgContent);
        holder.tv_time.setText(Utils.convertTime(bean.time));
        // photoPath is appended to the server base URL, so it is treated as a relative path.
        photoImageLoader.displayImage(Constants.SERVER_URL + bean.photoPath, holder.iv_photo);

        // Each bind replaces the listener on a recycled row, so a tap always uses the entry
        // currently shown.
        holder.rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContainerActivity.class);
                // The extras name the comment page and carry this entry's record id.
                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_COMMENT_PAGE);
                intent.putExtra(Constants.OTHER_STR_KEY, bean.recordId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

}
