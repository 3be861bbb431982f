/*
 * Image picker that recursively scans the public DCIM and Pictures directories for files with
 * image extensions, shows them newest first in a three-column grid, and lets the user select up to
 * max of them in tap order. The user can also take a new photo with a camera app instead. Either
 * way, the result leaves as a PicPathEvent on the default EventBus and the activity finishes;
 * nothing is returned through setResult. The camera output path is kept in photoFile and saved in
 * the instance state, so it survives the activity being recreated while the camera is open.
 */
package cn.com.sellalor.canceraide.widget.album;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.eventbus.PicPathEvent;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ThumbnailImageLoader;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择图片或拍照, 结果通过EventBus发送PicPathEvent
 * 参数: pic_max 最多可选的张数, 默认为MyApplication.getMaxUploadFileCount()
 */
@ContentView(R.layout.activity_pick_image)
public class PickOrTakeImageActivity extends BaseFragmentActivity {

    /**
     * When the intent lacks this extra, max comes from the server-configured upload count.
     */
    public static final String KEY_PIC_MAX = "pic_max";

    private static final String TAG = "PickOrTakeImageActivity";

    /**
     * Only results with this request code are handled in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1001;
    /**
     * Used by both the layout manager and the cell-size calculation, so the cells come out square.
     */
    private static final int SPAN_COUNT = 3;
    private static final String KEY_PHOTO_PATH = "photo_path";
    /**
     * Matched against the lower-cased file name ending; for example, "A.JPG" becomes "a.jpg" and
     * matches.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.tv_titleBar_right)
    TextView tv_titleBar_right;
    @ViewInject(R.id.rv_pick_image)
    RecyclerView rv_pick_image;
    @ViewInject(R.id.tv_take_photo)
    TextView tv_take_photo;

    /**
     * Upper bound for selectedPaths.size(); if it is 0 or less, toggle refuses every new
     * selection.
     */
    private int max;
    // 所有图片的绝对路径, 最新的在前
    private final List<String> imagePaths = new ArrayList<>();
    // 已选中的图片, 保持选择顺序
    private final List<String> selectedPaths = new ArrayList<>();
    private PickImageAdapter adapter;
    private ThumbnailImageLoader thumbnailImageLoader;
    // 拍照保存的文件
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(KEY_PIC_MAX, MyApplication.getInstance().getMaxUploadFileCount());
        // 拍照期间本页被系统回收后重建: 恢复拍照保存的文件
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_PATH) != null) {
            // Only the path is restored; whether the file exists or holds data is decided later in
            // onActivityResult.
            photoFile = new File(savedInstanceState.getString(KEY_PHOTO_PATH));
        }
        thumbnailImageLoader = new ThumbnailImageLoader(this, R.mipmap.default_pic);

        initTitleBar();
        // The scan finishes before the adapter is created, so the first getItemCount already sees
        // the full list.
        loadImagePaths();

        // Item changes never change the RecyclerView's own size, so it can skip re-measuring
        // itself.
        rv_pick_image.setHasFixedSize(true);
        rv_pick_image.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        // 选中时原地刷新, 不做渐变动画
        if (rv_pick_image.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rv_pick_image.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        adapter = new PickImageAdapter();
        rv_pick_image.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            // The absolute path saved here is the value onCreate reads back under KEY_PHOTO_PATH.
            outState.putString(KEY_PHOTO_PATH, photoFile.getAbsolutePath());
        }
    }

    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("选择图片");
        tv_titleBar_title.setVisibility(View.VISIBLE);
        tv_titleBar_right.setVisibility(View.VISIBLE);
        updateConfirmText();
    }

    private void updateConfirmText() {
        // Shows the selected count over max, for example 2/9 after two picks with a max of 9.
        tv_titleBar_right.setText("确定 " + selectedPaths.size() + "/" + max);
    }

    /**
     * 扫描DCIM和Pictures目录下的图片, 按修改时间倒序
     */
    private void loadImagePaths() {
        // A LinkedHashSet keeps a path found by both scans only once.
        Set<String> paths = new LinkedHashSet<>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);

        final List<File> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new File(path));
        }
        // Newest modification time comes first, and equal times fall back to path order so the
        // order is fixed; lastModified returns 0 for unreadable files, which puts them last.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                if (l != r) {
                    // Comparing instead of subtracting avoids overflowing when the long difference
                    // is cast to int.
                    return l > r ? -1 : 1;
                }
                return lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath());
            }
        });

        // Clearing first keeps a repeated load from adding every path twice.
        imagePaths.clear();
        for (File file : files) {
            imagePaths.add(file.getAbsolutePath());
        }
    }

    private void collectImages(File dir, Set<String> paths) {
        // A missing directory, or one that is not a directory, adds nothing.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error, and that directory is then skipped.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Recurses into every subdirectory with no depth limit.
            if (child.isDirectory()) {
                collectImages(child, paths);
            } else if (isImage(child.getName())) {
                paths.add(child.getAbsolutePath());
            }
        }
    }

    private static boolean isImage(String name) {
        // Locale.US keeps locale-specific case rules from changing the suffix match.
        String lower = name.toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private void toggle(int position) {
        // Rejects NO_POSITION (-1), which getAdapterPosition returns while a holder is being
        // removed or its position is not yet updated.
        if (position < 0 || position >= imagePaths.size()) {
            return;
        }
        String path = imagePaths.get(position);
        // Tapping a selected image deselects it; remove takes a String here, so it removes by
        // value, not by index.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() >= max) {
            ToastUtil.show(this, "最多选择" + max + "张");
            return;
        } else {
            selectedPaths.add(path);
        }
        // Only this cell rebinds to show or hide its check mark, and onCreate turned off the
        // change animation for it.
        adapter.notifyItemChanged(position);
        updateConfirmText();
    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void clickBack(View view) {
        finish();
    }

    // 确定: 发送选中的图片
    @Event(value = R.id.tv_titleBar_right, type = View.OnClickListener.class)
    private void clickConfirm(View view) {
        // A copy of the list is posted, so later changes do not reach receivers; with nothing
        // selected no event is sent, but the activity still finishes.
        if (!selectedPaths.isEmpty()) {
            EventBus.getDefault().post(new PicPathEvent(new ArrayList<>(selectedPaths)));
        }
        finish();
    }

    // 拍照
    @Event(value = R.id.tv_take_photo, type = View.OnClickListener.class)
    private void clickTakePhoto(View view) {
        // Photos go into a folder under Pictures, which loadImagePaths also scans.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "canceraide");
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtil.show(this, "无法创建图片文件");
            return;
        }
        // The name is timestamped to the second; if the file already exists, createNewFile's false
        // result is not checked and that file is used as the output.
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        try {
            // The empty file is created up front; deleteEmptyPhotoFile removes it later if the
            // camera never writes to it.
            file.createNewFile();
        } catch (IOException e) {
            ToastUtil.show(this, "无法创建图片文件");
            return;
        }
        // Set before the camera starts, so onSaveInstanceState can store it if this activity is
        // destroyed meanwhile.
        photoFile = file;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the empty file is removed and the user is told.
            deleteEmptyPhotoFile();
            ToastUtil.show(this, "没有可用的相机");
        } catch (RuntimeException e) {
            // 系统把file://转换为content://时失败(如没有MediaStore的环境), 仍保留文件等待拍照结果
            LogUtil.e(TAG, "take photo: " + e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        // RESULT_OK with a known file posts a one-path list and finishes; any gallery images
        // selected so far are not sent in this case.
        if (resultCode == Activity.RESULT_OK && photoFile != null) {
            List<String> pathList = new ArrayList<>();
            pathList.add(photoFile.getAbsolutePath());
            // Cleared before posting, so the file is neither saved in the instance state nor
            // deleted afterwards.
            photoFile = null;
            EventBus.getDefault().post(new PicPathEvent(pathList));
            finish();
        } else {
            // Cancel or failure removes the file only if it is still empty, so a file the camera
            // wrote to stays on disk.
            deleteEmptyPhotoFile();
        }
    }

    private void deleteEmptyPhotoFile() {
        if (photoFile != null) {
            // The zero-length check keeps any file that has already received data.
            if (photoFile.exists() && photoFile.length() == 0) {
                photoFile.delete();
            }
            photoFile = null;
        }
    }

    private class PickImageAdapter extends RecyclerView.Adapter<PickImageViewHolder> {

        @Override
        public PickImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_image, parent, false);
            // 正方形格子
            int size = Utils.getScreenWidth(PickOrTakeImageActivity.this) / SPAN_COUNT;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = size;
            view.setLayoutParams(lp);
            return new PickImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PickImageViewHolder holder, int position) {
            String path = imagePaths.get(position);
            thumbnailImageLoader.displayImage("file://" + path, holder.iv_pick_image);
            // contains is a linear search over selectedPaths, whose size is capped by max.
            holder.iv_pick_check.setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
            // The position is read when the click happens, not when the cell is bound, so it stays
            // correct after items shift.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(holder.getAdapterPosition());
                }
            };
            holder.itemView.setOnClickListener(listener);
            // The same listener goes on both the image and the cell, so a tap on either one
            // toggles the selection.
            holder.iv_pick_image.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }
    }

    /**
     * Holds the thumbnail and the check mark that onBindViewHolder shows only for selected paths.
     */
    static class PickImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pick_image;
        ImageView iv_pick_check;

        PickImageViewHolder(View itemView) {
            super(itemView);
            iv_pick_image = (ImageView) itemView.findViewById(R.id.iv_pick_image);
            iv_pick_check = (ImageView) itemView.findViewById(R.id.iv_pick_check);
        }
    }
}
