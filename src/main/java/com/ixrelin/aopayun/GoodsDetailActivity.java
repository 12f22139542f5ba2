/*
 * Shows one prize item described entirely by Intent extras and lets the user spend points on it.
 * initView fills the views straight from those extras and loads the first image through
 * VolleyManager. initData closes the screen when there is no goods id, and the exchange button
 * runs exchangeScore. exchangeScore checks the stored user's current score against the price
 * locally and calls ScoreManager.exchange only when the score is enough. On success it lowers the
 * cached score by the price and saves it.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.ScoreManager;
import com.ixrelin.aopayun.manager.TicketManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.User;

public class GoodsDetailActivity extends BaseActivity {
	String goodsId;
	private TextView gsName;
	private ImageView gsImg;
	private TextView gsDesc;
	private WebView introWebView;
	private String[] goodsimages;
	private String goodsdesc;
	private String goodsname;
	private int goodsscore;
	private int goodsnum;
	private Button exchangeBtn;
	private ScoreManager mScoreManager;
	private TextView mTitle;
	private TextView exchangeScore;
	private User mUser;
	private TicketManager mTicketManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_goods_detail);
		mUser = mUserManager.getUser();
		mScoreManager = ScoreManager.getInstance(this);
		goodsId = getIntent().getStringExtra("goodsId");
		goodsname = getIntent().getStringExtra("name");
		// A missing "score" extra gives a price of 0, which every non-negative score passes.
		goodsscore = getIntent().getIntExtra("score", 0);
		goodsnum = getIntent().getIntExtra("num", 0);
		goodsdesc = getIntent().getStringExtra("desc");
		// May be null; initView then makes no image request.
		goodsimages = getIntent().getStringArrayExtra("images");

		initView();
		initTitle();
		initData();
	}

	private void initView() {
		gsImg = (ImageView) findViewById(R.id.goods_img);
		gsName = (TextView) findViewById(R.id.gsname_tv);
		gsDesc = (TextView) findViewById(R.id.desc);
		exchangeScore = (TextView) findViewById(R.id.exchange_score_tv);
		exchangeBtn = (Button) findViewById(R.id.exchange_btn);
		
		
		
		exchangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before the request so a second tap can't start another
				// exchange; each callback enables it again.
				exchangeBtn.setEnabled(false);
				exchangeBtn.setText("正在兑换");
				exchangeScore(goodsId);
			}
		});
		
		exchangeScore.setText(goodsscore + " 积分");
		gsName.setText(goodsname);
		gsDesc.setText(goodsdesc);
		// Only the first image name is used, appended to the fixed image path.
		if (goodsimages != null && goodsimages.length > 0) {
			String imageurl = "http://images.example/res/images/prize/"
					+ goodsimages[0];
			// goods_default is passed for both drawable arguments of sendImageLoader.
			VolleyManager.getInstance(this).sendImageLoader(imageurl,
					gsImg, R.drawable.goods_default,
					R.drawable.goods_default);
		}
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("商品详情");
	}

	private void initData() {
		// initView has already run, so the views hold the extras' values before the screen is
		// popped.
		if (TextUtils.isEmpty(goodsId))// 不存在
		{
			showToastMessage("商品不存在");
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			mScreenManager.popActivity(GoodsDetailActivity.this);

		}

	}



	private void exchangeScore(String gsid) {
		// The balance is read from mUserManager.getUser() here, while the success callback changes
		// mUser, the user object stored in onCreate.
		int currscore = mUserManager.getUser().curr_score;
		// With a score of 80 and a price of 100, no request is made and the button stays disabled.
		// With 150 and 100 the request is sent, and success saves 50.
		if (currscore < goodsscore) {
			showToastMessage("积分不足");
			exchangeBtn.setEnabled(false);
			exchangeBtn.setText("积分不足");
		} else {
			mScoreManager.exchange(gsid, new MCallBack() {

				@Override
				public void success(Object res) {
					showToastMessage("兑换成功");
					// The new balance is computed locally from the price, not read from the reply.
					mUser.curr_score -= goodsscore;
					mUser.save();
					exchangeBtn.setEnabled(true);
					exchangeBtn.setText("兑换");
				}

				@Override
				public void faild(String errorMessage) {
					showToastMessage("兑换失败");
					exchangeBtn.setEnabled(true);
					exchangeBtn.setText("兑换");
				}
			});
		}
	}

	private void goExchangeRecord() {
		Intent intent = new Intent(this, ExchangeRecordActivity.class);
		startActivity(intent);
	}

}
