/*
 * Shows a title bar with a back button over two message fragments, company messages first and
 * system messages second. A radio group switches between them through FragmentMessageTabAdapter,
 * which places them in the company_tabs_content container. When started with a "page" extra, the
 * screen opens the first fragment.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.FragmentMessageTabAdapter;
import com.ixrelin.aopayun.fragment.FragmentCompanyMessage;
import com.ixrelin.aopayun.fragment.FragmentSystemMessage;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.BaseFragmentActivity;

import java.util.ArrayList;

public class MyMessage2Activity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView mTitle;
	private ImageButton back;
	private RadioGroup mRadioGroup;
	private FragmentMessageTabAdapter mTabAdapter;
	private ArrayList<BaseFragment> fragmentList;
	/**
	 * Cleared on every tab change and on pause.
	 */
	private boolean wantExit=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message2);
		initTitle();
		initView();
		
		// Only the extra's presence is checked; its value is not read, and index 0 is opened.
		if (getIntent().hasExtra("page")) {
			openPage(0);
		}
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle=(TextView)findViewById(R.id.base_title_text);
		back=(ImageButton)findViewById(R.id.base_title_icon_left);
		back.setOnClickListener(this);
		mTitle.setText("企业消息");
	}

	private void initView() {
		mRadioGroup=(RadioGroup)this.findViewById(R.id.company_tab_group);
		fragmentList=new ArrayList<BaseFragment>();
		fragmentList.add(new FragmentCompanyMessage());
		fragmentList.add(new FragmentSystemMessage());
		// The list order sets each fragment's index: 0 for company messages, 1 for system
		// messages.
		mTabAdapter=new FragmentMessageTabAdapter(this, fragmentList,R.id.company_tabs_content, mRadioGroup,this);
		mTabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentMessageTabAdapter.OnRgsExtraCheckedChangedListener() {

			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				wantExit=false;
			}
		});
	}
	
	public void openPage(int page){
		mTabAdapter.setCurrentFragment(page);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls return this newer intent; onCreate does not run again for it.
		setIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wantExit=false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.base_title_icon_left:
			finish();
			break;

		default:
			break;
		}
	}

}
