/*
 * Builds the app's pop-ups. The four option dialogs share showChooseView, which numbers rows from
 * 1 and shows the sheet through showAtBottom, a method AddressDialog also uses. showCommDialog2 is
 * a centred confirm box, and showPagerImage is a full-screen swipeable viewer loading through
 * VolleyManager. Each call inflates a new layout and Dialog, and every result goes to one
 * OnWhichListener.onConfirmClick as an int code.
 */
package com.ixrelin.aopayun.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 各种弹出框：底部选项框（性别、头像来源、分享、举报）、确认框、大图浏览
 */
public class DialogFactory {

	/**
	 * 弹出框的选择结果
	 */
	public interface OnWhichListener {
		/**
		 * which is the 1-based item number, 0 for cancel where a dialog reports it, or 1 for
		 * confirm in showCommDialog2.
		 */
		void onConfirmClick(int which);
	}

	/** 举报原因，选第 i 项回调 i+1 */
	private static final String[] REPORT_REASONS = new String[] { "广告信息", "色情低俗", "人身攻击", "虚假信息", "其他" };

	/**
	 * 选择性别：1 男，2 女；取消回调 0
	 */
	public static void showGenderView(Activity activity, final OnWhichListener listener) {
		// Only this dialog passes cancelZero true, so cancelling it still reaches the listener
		// with 0.
		showChooseView(activity, "选择性别", new String[] { "男", "女" }, true, listener);
	}

	/**
	 * 选择头像来源：1 拍照，2 从手机相册选取
	 */
	public static void showChooseImageView(Activity activity, final OnWhichListener listener) {
		// A null title hides the title row, so only the two options and cancel show.
		showChooseView(activity, null, new String[] { "拍照", "从手机相册选取" }, false, listener);
	}

	/**
	 * 分享到微信：1 微信好友，2 微信朋友圈
	 */
	public static void showShareView(Activity activity, final OnWhichListener listener) {
		showChooseView(activity, "分享到", new String[] { "微信好友", "微信朋友圈" }, false, listener);
	}

	/**
	 * 举报：回调举报原因的序号（从 1 开始）
	 */
	public static void showReportView(Activity activity, final OnWhichListener listener) {
		// Example: picking 虚假信息, the fourth reason, calls back 4; cancel calls nothing because
		// cancelZero is false.
		showChooseView(activity, "举报原因", REPORT_REASONS, false, listener);
	}

	/**
	 * 确认框：message 为内容，second 不为空时作为第二行，点确认按钮回调 1，点取消只关闭
	 */
	public static void showCommDialog2(Activity activity, String message, String second, String confirmText,
			final OnWhichListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_comm, null);
		final Dialog builder = new Dialog(activity, R.style.Translucent_NoTitle_dialog);
		builder.setContentView(view);
		// Touching outside does not dismiss it, so only the two buttons close it.
		builder.setCanceledOnTouchOutside(false);

		TextView messageView = (TextView) view.findViewById(R.id.dialog_comm_message);
		TextView secondView = (TextView) view.findViewById(R.id.dialog_comm_second);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_comm_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_comm_confirm);

		messageView.setText(message);
		// A null or empty second hides its row entirely instead of leaving a blank line.
		if (TextUtils.isEmpty(second)) {
			secondView.setVisibility(View.GONE);
		} else {
			secondView.setText(second);
		}
		// Null or empty confirmText keeps the button text from the layout.
		if (!TextUtils.isEmpty(confirmText)) {
			confirm.setText(confirmText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel never calls the listener, so the caller cannot tell it apart from no
				// answer.
				builder.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling back, so a listener that opens another dialog does so
				// with this one already closed.
				builder.dismiss();
				if (listener != null) {
					listener.onConfirmClick(1);
				}
			}
		});

		builder.show();
		Window window = builder.getWindow();
		window.setGravity(Gravity.CENTER);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is four fifths of the screen: 1080 px wide gives 864 px.
		lp.width = DisplayUtils.getScreenWidth(activity) * 4 / 5;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * 全屏左右翻看大图，从第 position 张开始，点图片关闭；urls 为空时不显示
	 */
	public static void showPagerImage(Context context, final ArrayList<String> urls, int position) {
		// Returns before inflating anything, so null or empty urls show no dialog.
		if (urls == null || urls.isEmpty()) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pager_image, null);
		final Dialog builder = new Dialog(context, R.style.Translucent_NoTitle_dialog);
		builder.setContentView(view);

		ViewPager pager = (ViewPager) view.findViewById(R.id.dialog_pager);
		final TextView index = (TextView) view.findViewById(R.id.dialog_pager_index);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is keyed by its own view, which instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh ImageView per page; destroyItem removes it again, so only pages the
				// pager keeps alive hold views.
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any tap on an image closes the whole viewer.
						builder.dismiss();
					}
				});
				VolleyManager.getInstance(context).setImageView(urls.get(position), image);
				container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based over the total: the third of five shows 3/5.
				index.setText((position + 1) + "/" + urls.size());
			}
		});
		// An out-of-range start falls back to the first image.
		if (position < 0 || position >= urls.size()) {
			position = 0;
		}
		pager.setCurrentItem(position);
		// Writes the counter for the starting page; the listener above keeps it in step on later
		// swipes.
		index.setText((position + 1) + "/" + urls.size());

		builder.show();
		Window window = builder.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full-screen window so the pager fills the display.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	/**
	 * 底部选项框：选第 i 项回调 i+1；cancelZero 为 true 时取消回调 0
	 */
	private static void showChooseView(Activity activity, String title, String[] items, final boolean cancelZero,
			final OnWhichListener listener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_choose, null);
		final Dialog builder = new Dialog(activity, R.style.Translucent_NoTitle_dialog);
		builder.setContentView(view);
		builder.setCanceledOnTouchOutside(false);

		TextView titleView = (TextView) view.findViewById(R.id.dialog_choose_title);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.dialog_choose_items);
		// Rows are inflated against itemsLayout without attaching, so they get LinearLayout
		// params, then are added explicitly in order.
		for (int i = 0; i < items.length; i++) {
			View row = inflater.inflate(R.layout.dialog_choose_item, itemsLayout, false);
			TextView text = (TextView) row.findViewById(R.id.dialog_choose_item_text);
			text.setText(items[i]);
			// A final copy of i + 1 gives each click listener its own number: the first row
			// reports 1.
			final int which = i + 1;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
					if (listener != null) {
						listener.onConfirmClick(which);
					}
				}
			});
			itemsLayout.addView(row);
		}
		view.findViewById(R.id.dialog_choose_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				// With cancelZero false, cancel only closes the sheet.
				if (cancelZero && listener != null) {
					listener.onConfirmClick(0);
				}
			}
		});

		showAtBottom(builder, activity);
	}

	/**
	 * 显示为底部弹出框：贴底、全屏宽、背后变暗、带窗口动画
	 */
	static void showAtBottom(Dialog builder, Activity activity) {
		builder.show();
		Window window = builder.getWindow();
		// Gravity BOTTOM pins the sheet to the screen's lower edge.
		window.setGravity(Gravity.BOTTOM);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(R.style.window_anim); // 添加窗口动画
		WindowManager.LayoutParams lp = window.getAttributes();
		// Height wraps the content, so the sheet is only as tall as its rows.
		lp.width = DisplayUtils.getScreenWidth(activity); // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
}
