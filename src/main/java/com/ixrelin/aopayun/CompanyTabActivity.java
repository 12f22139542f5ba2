/*
 * Shows one merchant's profile screen. onCreate reads the merchant id from the launching intent,
 * wires the title bar and header views, then requests the merchant info. The callback for that
 * request fills the header, label cards, favourite icon and badge, and only then builds the tab
 * fragments. Header buttons toggle a favourite, open a full-screen visit booking popup with a date
 * picker, or start an IM chat. Chatting first asks the server for the merchant's IM account, then
 * logs in to the IM kit before opening the chatting screen, using either saved credentials or ones
 * fetched by a member login request. The load callback and the click handlers share fields such as
 * title, summary, imageUrl and isColl.
 */
package com.ixrelin.aopayun;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.ixrelin.aopayun.adapter.FragmentCompanyTabAdapter;
import com.ixrelin.aopayun.fragment.FragmentCompanyActivity;
import com.ixrelin.aopayun.fragment.FragmentCompanyIntroduce;
import com.ixrelin.aopayun.fragment.FragmentCompanyService;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.BaseFragmentActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.ShareManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.ChatModel;
import com.ixrelin.aopayun.model.SampleHelperChat;
import com.ixrelin.aopayun.utils.DateDialogUtils;
import com.ixrelin.aopayun.utils.DateDialogUtils.OnDateSubmitClickListener;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the title buttons and the three header rows, dispatching
 * on view id in onClick.
 */
public class CompanyTabActivity extends BaseFragmentActivity implements OnClickListener {


	private ImageButton mRightBtnIcon;
	private RadioGroup mRadioGroup;
	private ArrayList<BaseFragment> fragmentList;
	private FragmentCompanyTabAdapter mTabAdapter;
	/**
	 * Holds the launching intent at first. chatAopa later overwrites it with the chatting screen
	 * intent, so after a chat opens it no longer reflects the launch.
	 */
	private Intent intent;
	private ImageButton back;
	private TextView mTitle;
	/**
	 * Read from the "nid" extra. It is sent as merchantId, toUid or toid in every request and is
	 * also passed to the tabs and to the share call.
	 */
	private String merchantId;
	private String description;
	private TextView company_name;
	private TextView company_hot;
	private RoundImageView company_icon;
	/**
	 * title and summary stay null until the merchant info arrives. The share button passes them as
	 * they are at click time.
	 */
	private String title;
	private String summary;
	private String companyHead;
	/**
	 * Set only when the response carries a logo name, so it stays null for a merchant without one.
	 */
	private String imageUrl;
	private String companyLove;
	/**
	 * Cleared when the user switches tabs and when the activity pauses.
	 */
	private boolean wantExit = false;
	/**
	 * Date picker popup, created once by selectDate and reused on later calls.
	 */
	private PopupWindow mWindow;
	/**
	 * Mirrors the server's favourite flag. collecte picks add or delete from it and flips it only
	 * after a successful response.
	 */
	private boolean isColl = false;
	private ImageView attation_icon;
	private LinearLayout attation;
	private LinearLayout visit;
	private LinearLayout online;
	private ImageView frameIcon;
	private LinearLayout companyCard;
	private AopaManager mAopaManager;
	private ChatModel mChatModel;
	private YWIMKit imkit;
	/**
	 * Built lazily on the first visit click and reused afterwards, so the views and listeners
	 * captured when it was created persist across openings.
	 */
	private PopupWindow popMeeting;
	private UserManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_tab_layout);
		mChatModel = ChatModel.defaultChat(this);
		userManager = UserManager.getInstence(this);
		imkit = SampleHelperChat.getInstance(this).getIMKit();
		intent = getIntent();
		mAopaManager = AopaManager.getInstence(this);
		// Read once here. onNewIntent does not refresh it.
		merchantId = intent.getStringExtra("nid");
		initTitle();
		initView();
		// initData only sends the request. The tabs and the adapter appear later, inside its
		// success callback.
		initData();
		// openPage guards against the adapter not being built yet, because the adapter is created
		// only in the initData callback.
		if (intent.hasExtra("page")) {
			openPage(0);
		}
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		back = (ImageButton) findViewById(R.id.base_title_icon_left);
		back.setOnClickListener(this);
		mTitle.setText("公司简介");
		mRightBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnIcon.setVisibility(View.VISIBLE);
		mRightBtnIcon.setImageResource(R.drawable.comm_icon_more);
		mRightBtnIcon.setOnClickListener(this);
	}

	private void initView() {
		company_name = (TextView) findViewById(R.id.company_name);
		company_hot = (TextView) findViewById(R.id.company_hot);
		company_icon = (RoundImageView) findViewById(R.id.company_icon);
		attation_icon = (ImageView) findViewById(R.id.attation_icon);
		attation = (LinearLayout) findViewById(R.id.attation);
		companyCard = (LinearLayout) findViewById(R.id.company_companyCard);
		visit = (LinearLayout) findViewById(R.id.visit);
		online = (LinearLayout) findViewById(R.id.online);
		frameIcon = (ImageView) findViewById(R.id.frame_icon);

		attation.setOnClickListener(this);
		visit.setOnClickListener(this);
		online.setOnClickListener(this);

		mRadioGroup = (RadioGroup) findViewById(R.id.company_tab_group);
	}

	/**
	 * 绑定Fragment
	 */
	private void bindFragment() {
		// A single Bundle is shared by all three fragments. The description is put into it after the
		// first two setArguments calls. Only the introduction and service fragments go into the list,
		// so tab index 0 is the introduction and index 1 is the service tab.
		Bundle bundle = new Bundle();
		bundle.putString("merchantId", merchantId);
		fragmentList = new ArrayList<BaseFragment>();
		FragmentCompanyService serviceFragment = new FragmentCompanyService(this);
		serviceFragment.setArguments(bundle);
		FragmentCompanyActivity activityFragment = new FragmentCompanyActivity();
		activityFragment.setArguments(bundle);
		bundle.putString("Summary", description);
		FragmentCompanyIntroduce introduceFragment = new FragmentCompanyIntroduce();
		introduceFragment.setArguments(bundle);
		fragmentList.add(introduceFragment);
		fragmentList.add(serviceFragment);
		mTabAdapter = new FragmentCompanyTabAdapter(CompanyTabActivity.this,
				fragmentList, R.id.company_tabs_content, mRadioGroup, this);
		mTabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentCompanyTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						wantExit = false;
					}
				});
	}

	/**
	 * Asks the server to open an IM dialog between this user and the merchant, then acts on the
	 * response code. Code 0 opens the chat, logging in first if needed. Code 33 shows a "not
	 * enabled" toast. Any other code does nothing visible.
	 */
	public void chatAopa() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fromUid", fromate(mUserManager.getUser().getUserId()));
		map.put("fromType", "1");
		map.put("fromNickname", fromate(mUserManager.getUser().username));
		map.put("toUid", merchantId);
		String jsonData = JSON.toJSONString(map);

		mAopaManager.AopaHttp(jsonData, "addUserImDialogService", userCode,
				passWord, new MCallBack() {

					@Override
					public void success(Object res) {
						// The code is read with a default of -1, so a response without a code
						// matches neither 0 nor 33 and is ignored.
						JSONObject data = (JSONObject) res;
						if (data.optInt("code", -1) == 0) {

							// If the IM kit is already logged in, the chat opens at once.
							// Otherwise a progress dialog covers the login, and the BaiChuanChat
							// callback hides it again.
							if (imkit.getIMCore().getLoginState() == YWLoginState.success) {
								intent = imkit
										.getChattingActivityIntent(data
												.optString("imAccount"));
								startActivity(intent);
							} else {
								showAuthProgressDialog("您聊天账号正在登录中，请耐心等候……");

								// No saved chat account means the credentials are fetched through
								// login(). Otherwise the saved pair is used directly. Either way the
								// chat opens with the returned imAccount.
								if (mChatModel.loadChatAdmin().isEmpty()) {
									login(data.optString("imAccount"));
								} else {
									BaiChuanChat(mChatModel.loadChatAdmin(),
											mChatModel.loadChatPwd(),
											data.optString("imAccount"));
								}
							}

						} else if (data.optInt("code", -1) == 33) {
							Toast.makeText(getApplicationContext(), "此公司未开启此功能",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void faild(String errorMessage) {
						Toast.makeText(getApplicationContext(), "网络连接异常，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Sends merchantId and the user's id. The response supplies the header fields, the isFavorites
	 * flag, the label list and the description that the introduction tab receives.
	 */
	public void initData() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("merchantId", merchantId);
		map.put("uid", mUserManager.getUser().getUserId());
		String jsonData = JSON.toJSONString(map);

		mAopaManager.AopaHttp(jsonData, "getMerchantInfoService", userCode,
				passWord, new MCallBack() {

					@Override
					public void success(Object res) {
						JSONObject data = (JSONObject) res;
						description = fromate(data.optString("merchanDes", ""));
						companyHead = data.optJSONObject("merchant").optString(
								"merchanLogo", "");
						// An isFavorites value of "0" means not followed. Any other value,
						// including a missing field read as "", counts as followed. For example,
						// "1" shows attention_on and "0" shows attention_off.
						companyLove = data.optString("isFavorites", "");
						if ("0".equals(companyLove)) {
							isColl = false;
						} else {
							isColl = true;
						}

						if (isColl) {
							attation_icon
									.setImageResource(R.drawable.attention_on);
						} else {
							attation_icon
									.setImageResource(R.drawable.attention_off);
						}

						title = fromate(data.optJSONObject("merchant")
								.optString("merchanName", ""));
						summary = fromate(data.optJSONObject("merchant")
								.optString("merchanSummary", ""));

						company_name.setText(title);
						company_hot.setText("人气："
								+ fromate(data.optJSONObject("merchant")
										.optString("merchantPopularity", "")));

						// The icon URL is the logo file name appended to a fixed upload base,
						// loaded through the shared Volley image loader. An empty name skips
						// loading and leaves imageUrl null.
						if (!TextUtils.isEmpty(companyHead)) {
							imageUrl = "http://www.files.example/upload/"
									+ companyHead;
							VolleyManager.getInstance(CompanyTabActivity.this)
									.sendImageLoader(imageUrl, company_icon, 0,
											0, 800, 800);
						}

						String type = data.optJSONObject("merchant").optString(
								"merchanType", "");
						String state = data.optJSONObject("merchant").optString(
								"state", "");
						// Badge choice: state "1" with type "3" shows the lishi icon, and state
						// "1" with any other type shows renzheng. Any other state leaves frameIcon
						// unchanged.
						if ("1".equals(state) && "3".equals(type)) {
							frameIcon.setImageResource(R.drawable.lishi_icon);
						} else if ("1".equals(state) && !"3".equals(type)) {
							frameIcon.setImageResource(R.drawable.renzheng_icon);
						}
						// getList() and bindFragment() run only inside this callback. The description
						// comes from this response, so if the request fails, no tabs are built.
						getList(data);
						bindFragment();

					}

					@Override
					public void faild(String errorMessage) {
						Toast.makeText(getApplicationContext(), "网络连接异常，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Collects each label name from the response's "list" array in order, then renders at most the
	 * first three as cards. For example, five labels give a count of 3 and cards for items 0 to 2.
	 * Two labels give a count of 2.
	 */
	protected void getList(JSONObject res) {
		JSONArray list = res.optJSONArray("list");
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			labels.add(fromate(list.optJSONObject(i).optString("labelName")));
		}
		// 最多显示3个标签
		getCard(labels.size() <= 3 ? labels.size() : 3, labels);
	}

	public void openPage(int page) {
		// The tabs are built when the merchant info arrives, and they open on page 0.
		if (mTabAdapter != null) {
			mTabAdapter.setCurrentFragment(page);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces what getIntent returns. merchantId and the intent field were read in
		// onCreate and keep their old values.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		wantExit = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attation:
			collecte();
			break;
		case R.id.visit:
			initPopMeeting();
			// The booking popup is full screen, anchored at the top_line view with no gravity at
			// offset 0,0.
			popMeeting.showAtLocation((View) findViewById(R.id.top_line), Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.online:
			chatAopa();
			break;
		case R.id.base_title_icon_right:
			// Uses whatever title, imageUrl and summary hold at click time. Before the merchant
			// info loads, they are null.
			ShareManager.getInstance(getApplicationContext()).showCompanyShare(
					title, imageUrl, summary, merchantId);
			break;
		case R.id.base_title_icon_left:
			finish();
			break;

		default:
			break;
		}
	}

	
	/**
	 * Toggles the follow state. When not followed it calls addFavoritesService, otherwise
	 * deleteFavoritesService, with the same toid, uid and favoritesType body. On success it flips
	 * the icon and isColl without inspecting the response. On failure both stay as they were.
	 */
	private void collecte() {
		if (!isColl) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("toid", merchantId);
			map.put("uid", mUserManager.getUser().getUserId());
			map.put("favoritesType", "1");
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "addFavoritesService", userCode,
					passWord, new MCallBack() {

						@Override
						public void success(Object res) {
							Toast.makeText(getApplicationContext(), "已关注", Toast.LENGTH_LONG)
									.show();
							attation_icon
									.setImageResource(R.drawable.attention_on);
							isColl = true;
						}

						@Override
						public void faild(String errorMessage) {
							Toast.makeText(getApplicationContext(),
									"网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});

		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("toid", merchantId);
			map.put("uid", mUserManager.getUser().getUserId());
			map.put("favoritesType", "1");
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "deleteFavoritesService", userCode,
					passWord, new MCallBack() {

						@Override
						public void success(Object res) {
							Toast.makeText(getApplicationContext(), "已取消关注", Toast.LENGTH_LONG)
									.show();
							attation_icon
									.setImageResource(R.drawable.attention_off);
							isColl = false;
						}

						@Override
						public void faild(String errorMessage) {
							Toast.makeText(getApplicationContext(),
									"网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	/**
	 * Removes previous cards first so a reload does not stack them, then inflates one
	 * item_company_card per label up to count. count must not exceed list.size().
	 */
	private void getCard(int count, ArrayList<String> list) {
		companyCard.removeAllViews();

		for (int i = 0; i < count; i++) {

			View view = LayoutInflater.from(CompanyTabActivity.this).inflate(
					R.layout.item_company_card, null);
			TextView txt = (TextView) view.findViewById(R.id.card);
			txt.setText(list.get(i));
			companyCard.addView(view);
		}

	}

	/**
	 * Builds the booking popup only on the first call. Later calls keep the existing window, its
	 * field contents and its listeners.
	 */
	private void initPopMeeting() {
		if (popMeeting == null) {
			popMeeting = new PopupWindow(this);
			popMeeting.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
			popMeeting.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

			// A background drawable is set so outside touches can dismiss the popup. Making it
			// focusable lets the EditTexts take keyboard input.
			popMeeting.setBackgroundDrawable(new BitmapDrawable());
			popMeeting.setFocusable(true);
			popMeeting.setOutsideTouchable(true);
			popMeeting.setAnimationStyle(R.style.ppw_bottom);
			View view = LayoutInflater.from(this).inflate(R.layout.ppw_meeting,
					null);
			view.findViewById(R.id.base_title_icon_right).setVisibility(
					View.GONE);
			TextView mTitle = (TextView) view
					.findViewById(R.id.base_title_text);
			ImageButton back = (ImageButton) view
					.findViewById(R.id.base_title_icon_left);
			mTitle.setText("预约参观");
			final EditText name = (EditText) view.findViewById(R.id.edit_name);
			final EditText phone = (EditText) view.findViewById(R.id.edit_phone);
			Button btn = (Button) view.findViewById(R.id.meet_submit);

			final TextView day = (TextView) view.findViewById(R.id.txt_day);
			RelativeLayout time = (RelativeLayout) view
					.findViewById(R.id.ppw_address);

			time.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Focus is cleared here and selectDate then hides the keyboard, so the soft
					// keyboard does not cover the date picker.
					name.clearFocus();
					phone.clearFocus();
					// This starting date matters only when the picker is first created, because
					// selectDate reuses the window afterwards.
					selectDate("1990-01-01", day, name, phone);
				}
			});

			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// All three fields must be non-empty after trimming. The day text is filled
					// only through the date picker.
					if (name.getText().toString().trim().isEmpty()
							|| phone.getText().toString().trim().isEmpty()
							|| day.getText().toString().trim().isEmpty()) {
						Toast.makeText(getApplicationContext(), "请填写完整信息", Toast.LENGTH_LONG)
								.show();
					} else {
						meet(name.getText().toString().trim(), phone.getText()
								.toString().trim(), day.getText().toString()
								.trim(), name, phone);
					}

				}
			});

			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideInput(name, phone);
					popMeeting.dismiss();
				}
			});
			// The margin view gets zero size with a top margin equal to the status bar height.
			// This pushes the full-screen popup's content below the status bar.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
			lp.setMargins(0, getStatusBarHeight(), 0, 0);
			view.findViewById(R.id.marginView).setLayoutParams(lp);
			popMeeting.setContentView(view);
		}
	}

	/**
	 * Hides the keyboard, then builds the date popup once with a listener that writes the chosen
	 * date into day. After that it toggles the popup: a call made while it is showing dismisses
	 * it.
	 */
	private void selectDate(String birthday, final TextView day,
			final View name, final View phone) {
		hideInput(name, phone);
		if (mWindow == null) {
			mWindow = new DateDialogUtils().createDateSelectDialog(this,
					birthday, 2, new OnDateSubmitClickListener() {

						@Override
						public void onDateSubmitClick(String date) {
							day.setText(date);
						}
					});
			mWindow.setFocusable(true);
			mWindow.setBackgroundDrawable(new BitmapDrawable());
			mWindow.setAnimationStyle(R.style.ppw_bottom);
			mWindow.setOutsideTouchable(true);
		}
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		} else {
			// Shown at the bottom of the window. The attation view serves only as the parent whose
			// window hosts the popup.
			mWindow.showAtLocation((View) findViewById(R.id.attation), Gravity.BOTTOM,
					0, 0);
		}
	}

	/**
	 * Shows the progress dialog, then checks connectivity. With no network the dialog is hidden
	 * again at once and nothing is sent. Otherwise it posts the booking with the user's id and
	 * name, the contact fields and the chosen day.
	 */
	private void meet(String name, String phone, String day, final View nameView,
			final View phoneView) {
		showAuthProgressDialog("信息处理中...");
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideAuthProgressDialog();
			Toast.makeText(getApplicationContext(), "当前网络连接不可用！", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", mUserManager.getUser().getUserId());
			map.put("uname", mUserManager.getUser().username);
			map.put("consultType", "2");
			map.put("merchantId", merchantId);
			map.put("merchantTitle", "预约参观");
			map.put("contactName", name);
			map.put("contactMobile", phone);
			map.put("hopeTime", day);
			map.put("consultClass", "0");
			String jsonData = JSON.toJSONString(map);

			mAopaManager.AopaHttp(jsonData, "addConsultService", userCode,
					passWord, new MCallBack() {

						@Override
						public void success(Object res) {
							JSONObject data = (JSONObject) res;
							// Only code "0" closes the keyboard and dismisses the popup; any
							// other code reports the booking as failed.
							if (data.optString("code").equals("0")) {
								hideAuthProgressDialog();
								Toast.makeText(getApplicationContext(), "预约成功",
										Toast.LENGTH_LONG).show();
								hideInput(nameView, phoneView);
								popMeeting.dismiss();
							} else {
								// A response without a code reads as an empty string, so it also
								// lands in this failure branch.
								hideAuthProgressDialog();
								Toast.makeText(getApplicationContext(), "预约失败",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void faild(String errorMessage) {
							hideAuthProgressDialog();
							Toast.makeText(getApplicationContext(), "预约失败",
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name. If the lookup returns 0 because
	 * the dimension is not found, the result stays 0 and the popup content gets no top margin.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Hides the keyboard from both views' windows only when an input method is active. In every
	 * case it then blocks the calling thread for 100 ms.
	 */
	private void hideInput(View view,View view1){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//用于隐藏输入法
		boolean isOpen=imm.isActive();
		if(isOpen)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(view1.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		SystemClock.sleep(100);
	}
	/**
	 * 方法描述：百川登录
	 */
	public void BaiChuanChat(String admin, String password,
			final String target) {
		// Notification, app name and icon are set on the kit before every login, so they apply to
		// the session this call opens.
		imkit.setEnableNotification(true);
		imkit.setAppName("示例云");
		imkit.setResId(R.drawable.tab_logo);
		YWLoginParam loginParam = YWLoginParam.createLoginParam(admin, password);
		IYWLoginService loginService = imkit.getLoginService();
		// Success hides the progress dialog and opens the chat with target. An error hides the
		// dialog and shows a toast. Progress updates are ignored.
		loginService.login(loginParam, new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				// 登录成功后打开与目标账号的聊天界面
				hideAuthProgressDialog();
				Intent intent = imkit.getChattingActivityIntent(target);
				
				startActivity(intent);
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				hideAuthProgressDialog();
				Toast.makeText(getApplicationContext(), "登录失败请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Exchanges the user's phone and token for IM credentials. Code 0 stores them, logs in and opens
	 * the chat with target. Any other code leaves the progress dialog showing.
	 */
	private void login(final String target) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", userManager.getUser().phone);
		map.put("token", userManager.getUser().token);
		String jsonData = JSON.toJSONString(map);
		Log.i("result", userManager.getUser().phone);
		mAopaManager.AopaHttp(jsonData, "memberLoginService", userCode,
				passWord, new MCallBack() {

					@Override
					public void success(Object res) {
						JSONObject data = (JSONObject) res;
						if (data.optInt("code", -1) == 0) {
							// Saving the pair means the next chatAopa finds loadChatAdmin
							// non-empty and goes straight to BaiChuanChat without this request.
							mChatModel.saveChatInfo(
									data.optString("imAccount"),
									data.optString("imAccountPwd"));
							BaiChuanChat(data.optString("imAccount"),
									data.optString("imAccountPwd"),
									target);
						}
					}

					@Override
					public void faild(String errorMessage) {
						hideAuthProgressDialog();
						Toast.makeText(getApplicationContext(), "网络连接异常，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
