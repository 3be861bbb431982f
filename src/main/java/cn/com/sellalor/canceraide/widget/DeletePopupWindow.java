/*
 * Popup holding one delete option inflated from dialog_delete_option, half the screen width wide
 * and 50 dp tall, focusable and dismissed by outside touches; callers attach the delete action
 * through setDeleteClickListener, which puts it on the tv_delete view.
 */
package cn.com.sellalor.canceraide.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.util.Utils;

public class DeletePopupWindow extends PopupWindow{
	
	private TextView delete;
	private LinearLayout layout;
	
	public DeletePopupWindow(Context context){
		super(context);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_delete_option, null);
		delete = (TextView) layout.findViewById(R.id.tv_delete);
		setBackgroundDrawable(new BitmapDrawable());
		// Integer half of the screen width; a 1080-pixel screen gives 540.
		setWidth(Utils.getScreenWidth(context) / 2);
		setHeight(Utils.dip2px(context, 50));
		setOutsideTouchable(true);
		setFocusable(true);
		setContentView(layout);
	}
	
	public void setDeleteClickListener(View.OnClickListener listener){
		delete.setOnClickListener(listener);
	}

}
