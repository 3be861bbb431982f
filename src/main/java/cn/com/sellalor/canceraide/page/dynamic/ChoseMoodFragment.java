/*
 * Shows a mood picker: a back button that closes the host activity and five emoticons. Each
 * emoticon opens AddMoodFragment in fl_root and passes its own mood code under KEY_MOOD_CODE. The
 * five click handlers differ only in that code, so adding a mood means adding a matching handler
 * and view id.
 */
package cn.com.sellalor.canceraide.page.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.constant.Constants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_choose_mood)
public class ChoseMoodFragment extends BaseFragment {

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @Override
    public void onlyFirstInitView() {
        initTitleView();
    }

    private void initTitleView() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText(getString(R.string.mood_update));
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes the host activity rather than popping a fragment. This assumes the fragment is
     * still attached.
     */
    @Event(value = {R.id.iv_titleBar_left}, type = View.OnClickListener.class)
    private void clickCancelBtn(View view) {
        getActivity().finish();
    }

    /**
     * Passes CODE_VERY_GOOD under KEY_MOOD_CODE so the next screen knows which mood was chosen.
     * The other four handlers follow the same pattern with their own codes.
     */
    @Event(value = {R.id.iv_emoticon_veryGood}, type = View.OnClickListener.class)
    private void clickVeryGood(View view) {
        AddMoodFragment editDynamicFragment = new AddMoodFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_MOOD_CODE, Constants.CODE_VERY_GOOD);
        editDynamicFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, editDynamicFragment);
    }

    @Event(value = {R.id.iv_emoticon_good}, type = View.OnClickListener.class)
    private void clickGood(View view) {
        AddMoodFragment editDynamicFragment = new AddMoodFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_MOOD_CODE, Constants.CODE_GOOD);
        editDynamicFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, editDynamicFragment);
    }

    @Event(value = {R.id.iv_emoticon_neutral}, type = View.OnClickListener.class)
    private void clickNeutral(View view) {
        AddMoodFragment editDynamicFragment = new AddMoodFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_MOOD_CODE, Constants.CODE_NEUTRAL);
        editDynamicFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, editDynamicFragment);
    }

    @Event(value = {R.id.iv_emoticon_bad}, type = View.OnClickListener.class)
    private void clickBad(View view) {
        AddMoodFragment editDynamicFragment = new AddMoodFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_MOOD_CODE, Constants.CODE_BAD);
        editDynamicFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, editDynamicFragment);
    }

    @Event(value = {R.id.iv_emoticon_veryBad}, type = View.OnClickListener.class)
    private void clickVeryBad(View view) {
        AddMoodFragment editDynamicFragment = new AddMoodFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_MOOD_CODE, Constants.CODE_VERY_BAD);
        editDynamicFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, editDynamicFragment);
    }
}
