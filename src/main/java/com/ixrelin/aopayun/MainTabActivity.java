package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixrelin.aopayun.adapter.FragmentTabAdapter;
import com.ixrelin.aopayun.fragment.FragmentMainCompany;
import com.ixrelin.aopayun.fragment.FragmentMainTabActivity;
import com.ixrelin.aopayun.fragment.FragmentMainTabGroup;
import com.ixrelin.aopayun.fragment.FragmentMainTabRecommend;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 首页：推荐、企业、我的（中间按钮，打开个人中心）、活动、部落
 */
public class MainTabActivity extends BaseFragmentActivity implements
		FragmentTabAdapter.OnRgsExtraCheckedChangedListener {

	private RadioGroup mRadioGroup;
	private FragmentTabAdapter mTabAdapter;
	/** 当前显示的页（RadioGroup 子项序号），中间按钮不算 */
	private int mShowingIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		// support-fragment 28 执行 FragmentTabAdapter 首次显示某页时的“remove 再 add”会先清掉该页的
		// 容器 id，页面的视图便不在任何布局里；这样的视图由这里放进内容容器
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(
				new FragmentManager.FragmentLifecycleCallbacks() {
					@Override
					public void onFragmentViewCreated(FragmentManager fm, Fragment f,
							View v, Bundle savedInstanceState) {
						if (v.getParent() == null) {
							((ViewGroup) findViewById(R.id.main_tab_content)).addView(v);
						}
					}
				}, false);
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		fragments.add(new FragmentMainTabRecommend());
		fragments.add(new FragmentMainCompany());
		// 中间按钮不显示页面，只占位
		fragments.add(new BaseFragment());
		fragments.add(new FragmentMainTabActivity());
		fragments.add(new FragmentMainTabGroup());
		mTabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.main_tab_content, mRadioGroup, this);
		mTabAdapter.setOnRgsExtraCheckedChangedListener(this);
		mShowingIndex = mTabAdapter.getCurrentTab();
	}

	@Override
	public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId,
			int index) {
		if (index != 2) {
			mShowingIndex = index;
			return;
		}
		Intent intent = new Intent(this, MyCenterActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// 重新选中之前显示的页
		radioGroup.check(radioGroup.getChildAt(mShowingIndex).getId());
	}
}
