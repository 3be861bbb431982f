/*
 * Shows the image whose URL arrives in the "img_url" intent extra, loading it into the layout's
 * ImageView through a BigImageLoader created for this activity; a tap on the image or on the
 * title-bar left icon finishes the activity.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseActivity;
import cn.com.sellalor.canceraide.util.BigImageLoader;

public class BigImageAcitivity extends BaseActivity {

    private BigImageLoader bigImageLoader;
    private ImageView imageView;
    private ImageView iv_titleBar_left;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        bigImageLoader=new BigImageLoader(this);
        String imageUrl=getIntent().getStringExtra("img_url");
        imageView= (ImageView) findViewById(R.id.imageView);
        iv_titleBar_left= (ImageView) findViewById(R.id.iv_titleBar_left);
        // The title-bar left icon is made visible here and given a finish() click handler below,
        // so it acts as a back button.
        iv_titleBar_left.setVisibility(View.VISIBLE);
        bigImageLoader.displayImage(imageUrl,imageView);
        iv_titleBar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
