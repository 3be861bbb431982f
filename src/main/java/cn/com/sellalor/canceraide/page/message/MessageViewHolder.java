/*
 * Holds the views of one message row, looked up once for each inflated item so that binding does
 * not search again. setNameAndAlert finds the user name inside the alert text and passes its start
 * and end offsets to Utils.changeAtStringColor. For example, name "Tom" in the alert "Tom replied"
 * gives the offsets 0 and 3.
 */
package cn.com.sellalor.canceraide.page.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.util.Utils;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    public View rl_notification;
    public ImageView iv_photo;
    public TextView tv_describe;    //由name, alert合成后赋值于此
    public TextView tv_time;        //时间
    public TextView tv_message_content;

    public MessageViewHolder(View itemView) {
        super(itemView);

        rl_notification = itemView.findViewById(R.id.rl_notification);
        iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        tv_describe = (TextView) itemView.findViewById(R.id.tv_describe);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_message_content = (TextView) itemView.findViewById(R.id.tv_message_content);
    }

    public void setNameAndAlert(String name, String alert) {
        // If the name does not occur in the alert, indexOf returns -1, and the range passed
        // becomes -1 to name.length() - 1.
        int start = alert.indexOf(name);
        tv_describe.setText(Utils.changeAtStringColor(alert, start, start + name.length()));
    }

}
