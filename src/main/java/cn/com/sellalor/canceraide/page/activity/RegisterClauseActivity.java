/*
 * Displays the registration agreement text from a string resource under a title bar, with a back
 * icon that closes the screen.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register_clause)
public class RegisterClauseActivity extends BaseActivity {
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.tv_clause)
    TextView tv_clause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The xUtils injection fills the annotated view fields and binds clickExit to the back
        // icon, so it must run before the fields below are used.
        x.view().inject(this);

        tv_titleBar_title.setText("协议");
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);

        tv_clause.setText(R.string.register_clause);
    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void clickExit(View view) {
        finish();
    }
}
