/*
 * Offers a search box and a set of tappable tag shortcuts. Typed text sent by the search button or
 * the keyboard's search action opens CompanySearchDetailActivity with the text in the result
 * extra. At start initData fetches an advert list, turning each usable advert into a display title
 * in showText and a search value in textVal at the same index. getCard then lays the titles out as
 * rows of TextViews in container, starting a new row whenever the next tag's measured width no
 * longer fits, and a tapped tag opens the same results page with its textVal entry.
 */
package com.ixrelin.aopayun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.utils.EnvironmentUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class CompanySearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText mSearch;
    private String mSearchText;
    private TextView mTitle;
    private TextView mRightText;
    private ImageButton mRightBtnImage;
    private Intent intent;
	private ViewGroup container = null;
	/**
	 * Right margin in pixels given to each tag, later removed from the last tag of a row.
	 */
	final int itemMargins = 20;
	/**
	 * Extra width in pixels taken off the row's remaining width after each tag.
	 */
	final int lineMargins = 20;
	/**
	 * Wrap-content params without margins, created on first use by resetTextViewMarginsRight and
	 * shared by the last tag of every row.
	 */
	private LinearLayout.LayoutParams params;
	private ArrayList<String> showText = new ArrayList<String>();
	private ArrayList<String> textVal = new ArrayList<String>();
	/**
	 * Cleared by the first getCard call so the tags are laid out only once.
	 */
	private boolean isFristTime = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_search);
		showAuthProgressDialog();
		initTitle();
		initView();
		initData();
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_left).setVisibility(View.VISIBLE);
		findViewById(R.id.base_title_icon_left).setOnClickListener(this);
		mRightBtnImage = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.GONE);
		mRightText = (TextView) findViewById(R.id.base_title_text_right);
		mRightText.setVisibility(View.VISIBLE);	
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("搜索");
		findViewById(R.id.base_title_right_text).setVisibility(View.GONE);
	}

	private void initView() {
		mSearch = (EditText) findViewById(R.id.search_company);
		container = (ViewGroup) findViewById(R.id.container);
		findViewById(R.id.btn_search).setOnClickListener(this);
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		      @Override
		      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	  search();
		        	  return true;
		          }
		          return false;
		      }
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			search();
			break;
		case R.id.base_title_icon_left:
			hideInput();
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 搜索方法
	 */
	private void search() {
		// isEmpty lets a text of only spaces through to the results page.
		mSearchText = mSearch.getText().toString();
		if (mSearchText.isEmpty()) {	
			showToastMessage("请输入您要查找的内容");
		} else {
			intent = new Intent(CompanySearchActivity.this, CompanySearchDetailActivity.class);
			intent.putExtra("result",mSearchText);
			gotoActivityByIntent(intent);
		}
	}
	
	// 隐藏键盘
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method reports itself active; the 100 ms
		// sleep then blocks the calling thread before finish runs.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(mSearch.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		SystemClock.sleep(100);// 稍作延迟再关闭页面
	}
	/**
	 * 获取搜索数据
	 */
	private void initData() {
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideAuthProgressDialog();
			Toast.makeText(getApplicationContext(), "当前网络连接不可用！", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// The request asks for adverts whose classTypes is fixed at "510".
			map.put("classTypes", "510");
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "getAdvertListByClassService", userCode, passWord, new MCallBack() {
				@Override
				public void success(Object res) {
					JSONObject data = (JSONObject) res;
					JSONArray list = data.optJSONArray("list");
					hideAuthProgressDialog();
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.optJSONObject(i);
						// The search text for a tag is the second "/" segment of advertUrl, so
						// "a/shoes" gives "shoes"; an advert without one gets no tag. showText and
						// textVal stay index-aligned.
						String[] url = obj.optString("advertUrl").split("/");
						if (url.length < 2) {
							continue;
						}
						showText.add(fromate(obj.optString("advertTitle")));
						textVal.add(fromate(url[1]));
					}
					getCard();
				}
				@Override
				public void faild(String errorMessage) {
					hideAuthProgressDialog();
					showToastMessage("网络连接异常，请稍后再试");
				}
			});
		}
	}
	
	public void getCard() {
		if (isFristTime) {
			isFristTime = false;
		} else {
			return;
		}

		// Usable row width: a measured width of 1080 with 30 padding on each side gives 1020. The
		// figure is only meaningful once the container has been measured.
		final int containerWidth = container.getMeasuredWidth()
				- container.getPaddingRight() - container.getPaddingLeft();
		int remainWidth = containerWidth;
		final LayoutInflater inflater = getLayoutInflater();
		final Paint paint = new Paint();
		// A spare tag inflated from the same layout supplies the horizontal padding and text size
		// every tag will have, so text widths can be measured before any tag exists.
		TextView textView = (TextView) inflater.inflate(R.layout.sousuotextview, null);
		final int itemPadding = textView.getCompoundPaddingLeft()
				+ textView.getCompoundPaddingRight();
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(0, 0, itemMargins, 0);
		paint.setTextSize(textView.getTextSize());

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// The first row is added with no top margin; rows added inside the loop use params with a
		// 20 pixel top margin.
		container.addView(layout);
		
		// This local params shadows the field of the same name used by resetTextViewMarginsRight.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		
		if (EnvironmentUtils.Network.isNetWorkAvailable()) {
			for (int i = 0; i < showText.size(); i++) {
				String text = showText.get(i);
				// Tag width is text width plus padding, e.g. 100 + 40 = 140.
				float textLength = paint.measureText(text) + itemPadding;
				// With 1020 left, a 140 tag fits and leaves 1020 - 140 - 20 = 860. When a tag does
				// not fit, the full row's last tag loses its right margin and a new row takes the
				// tag. remainWidth then restarts at the full width before this tag's share is
				// taken off, so a tag wider than a whole row still gets a row to itself.
				if (remainWidth > textLength) {
					addItemView(inflater, layout, tvParams, text, i);
				} else {
					resetTextViewMarginsRight(layout);
					layout = new LinearLayout(this);
					layout.setLayoutParams(params);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					addItemView(inflater, layout, tvParams, text, i);
					container.addView(layout);
					remainWidth = containerWidth;
				}
				// Adding 0.5 before the int cast rounds the difference, e.g. 1020 - 140.6 = 879.4
				// becomes 879.
				remainWidth = (int) (remainWidth - (textLength) + 0.5f);
				remainWidth = remainWidth - lineMargins;
			}
			// The final row's last tag loses its right margin too.
			resetTextViewMarginsRight(layout);
		}
	}

	/**
	 * Swaps the last child's params for the shared margin-free params, so no trailing itemMargins
	 * gap is left at a row's end.
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		TextView lastTextView = (TextView) viewGroup.getChildAt(viewGroup
				.getChildCount() - 1);
		// 行内还没有标签时无需处理
		if (lastTextView == null) {
			return;
		}
		if (params == null) {
			params = new LinearLayout.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
		lastTextView.setLayoutParams(params);
	}

	/**
	 * Each tag is appended at the row's end. Its click handler keeps index i, so it opens results
	 * for textVal.get(i), the value paired with its title.
	 */
	private void addItemView(final LayoutInflater inflater,
			final ViewGroup viewGroup, final LinearLayout.LayoutParams params,
			String text, final int i) {

		TextView tvItem = (TextView) inflater
				.inflate(R.layout.sousuotextview, null);
		tvItem.setText(text);
		tvItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CompanySearchActivity.this, CompanySearchDetailActivity.class);
				intent.putExtra("result",textVal.get(i));
				gotoActivityByIntent(intent);
			}
		});
		final int childCount = viewGroup.getChildCount();
		viewGroup.addView(tvItem, childCount, params);
	}
}
