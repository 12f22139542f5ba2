/*
 * Shows the signed-in user's profile and lets each field be edited in place. The activity reads
 * the cached user from UserManager and fills the rows. Each row opens an editor: another activity,
 * a gender or image dialog, a date popup, or an address dialog. Each edit is shown at once and
 * sent to the server, and the shared flag field tells update() which User field to write back and
 * save on success. The avatar goes from camera or gallery through a 640x640 crop into one photo
 * file, then saveAvatar uploads it in two chained service calls. The photo paths are kept in the
 * saved state for when the activity is recreated.
 */
package com.ixrelin.aopayun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.Constants;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MJSONCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.libs.MSystem;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.ImageItem;
import com.ixrelin.aopayun.model.User;
import com.ixrelin.aopayun.utils.BitmapUtils;
import com.ixrelin.aopayun.utils.ConstantUtils;
import com.ixrelin.aopayun.utils.DateDialogUtils;
import com.ixrelin.aopayun.utils.FileUtils;
import com.ixrelin.aopayun.utils.ImageCompressUtil;
import com.ixrelin.aopayun.widget.AddressDialog;
import com.ixrelin.aopayun.widget.DialogFactory;
import com.ixrelin.aopayun.widget.MProgressDialog;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class UserPerfectInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;
	private ImageView mHeadImage;

	private Button mComBtn;
	private RoundImageView mHeadIcon;
	private TextView mNickName, mGenger, mBirthday, mAddress, mVerify;
	/**
	 * Target file for the camera picture and for the cropped output. onActivityResult decodes it
	 * and then deletes it.
	 */
	private File mCurrentPhotoFile;

	private Bitmap bitmap = null;

	/**
	 * Request codes matched in onActivityResult. The camera result starts a crop that reuses
	 * PHOTO_PICKED_WITH_DATA, so the camera and gallery paths both end in the same
	 * decode-and-upload branch.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3011;
	private static final int CAMERA_WITH_DATA = 3010;
	private static final int REQUEST_CODE_ALBUM = 200;
	private static final int REQUEST_CODE_CAMERA = 201;
	private static final int REQUEST_CODE_CROP = 202;

	private String photoPath, photoFilePath, imageName, phoneNumber, code;

	// update code
	private static final int UPDATE_NAME = 111;
	/**
	 * Values stored in flag, not request codes. They tell update() which User field to set once
	 * the server accepts the change.
	 */
	private static final int UPDATE_USERNAME = 1;
	private static final int UPDATE_ADDRESS = 2;
	private static final int UPDATE_BRITHDAT = 3;
	private static final int UPDATE_SEX = 4;

	private User mUser;

	private UserManager userManager;

	/**
	 * Set by setHeadImage as the upload response's key and hash joined by "?", for example key "a"
	 * and hash "b" give "a?b".
	 */
	private String headimageurl = "";

	/**
	 * Image path returned by uploadImageService, then sent to updateMemberHeadImageService and
	 * stored as the user's avatar.
	 */
	private String headUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_perfect_layout);
		userManager = UserManager.getInstence(this);
		// The same User object is changed by every successful edit and then persisted with save().
		mUser = UserManager.getInstence(this).getUser();
		// photoPath, imageName and the photo file are restored so the activity can be recreated
		// while the camera or gallery app is in front.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath", "");
			imageName = savedInstanceState.getString("imageName", "");
			photoFilePath = savedInstanceState.getString("photoFilePath");
			mCurrentPhotoFile = photoFilePath == null ? null : new File(photoFilePath);
		}
		// initView reads mUser, so it must run after mUser is set above.
		initView();
		initVar();
		initTitle();
	}

	private void initVar() {
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Without photoFilePath, a recreated activity could not find the camera's file: the
		// CAMERA_WITH_DATA branch builds its File from this string.
		outState.putString("photoPath", photoPath);
		outState.putString("imageName", imageName);
		outState.putString("photoFilePath", photoFilePath);
		super.onSaveInstanceState(outState);
	}

	// 个人信息
	private void initView() {
		mNickName = (TextView) findViewById(R.id.username);
		mGenger = (TextView) findViewById(R.id.gender);
		mBirthday = (TextView) findViewById(R.id.birthday);
		mAddress = (TextView) findViewById(R.id.address);
		mVerify = (TextView) findViewById(R.id.verify);

		mHeadIcon = (RoundImageView) findViewById(R.id.head_icon);

		mNickName.setText(mUser.username);
		// Gender code 1 and 2 select the two labels, and any other value shows the unknown label.
		// The same codes are sent by the gender dialog.
		if (mUser.gender == 1) {
			mGenger.setText("男");
		} else if (mUser.gender == 2) {
			mGenger.setText("女");
		} else {
			mGenger.setText("未知");
		}
		// Verify type 2 and 3 are the two verified levels; every other value shows the
		// ordinary-user label.
		if(mUser.verifytype == 2){
			mVerify.setText("飞行员");
		} else if (mUser.verifytype == 3) {
			mVerify.setText("飞行达人");
		} else{
			mVerify.setText("普通用户");
		}
		
		
		// A bitmap already cached on the user is shown before any network load. Otherwise the
		// avatar file name is appended to a fixed base path and loaded by Volley.
		if (mUser.mBitmap != null) {
			mHeadIcon.setImageBitmap(mUser.mBitmap);
		} else if (!TextUtils.isEmpty(mUser.avatar)) {
			String imageurl = "http://www.flight-cloud.example/files/" + mUser.avatar;
            VolleyManager.getInstance(this).sendImageLoader(imageurl,mHeadIcon,0,0,0,0);
		}
		mAddress.setText(mUser.getAddress());
		mBirthday.setText(mUser.birth_date);

		findViewById(R.id.ll_image).setOnClickListener(this);
		findViewById(R.id.ll_name).setOnClickListener(this);
		findViewById(R.id.ll_birthday).setOnClickListener(this);
		findViewById(R.id.ll_gender).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
		findViewById(R.id.ll_verify).setOnClickListener(this);

	}

	private void initTitle() {
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("修改个人信息");
		ImageButton submit = (ImageButton) findViewById(R.id.base_title_icon_right);

		findViewById(R.id.base_title_icon_left).setOnClickListener(this);
		submit.setImageResource(R.drawable.user_info_update_btn);
		// The right title button is hidden because each field is sent as soon as it is edited.
		submit.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_icon_left:
			finish();
			break;
		case R.id.ll_image:
			chooseImage();
			break;
		case R.id.ll_name:
			Intent intent = new Intent(UserPerfectInfoActivity.this, SingleInputActivity.class);
			intent.putExtra("title", "昵称");
			intent.putExtra("content", mNickName.getText().toString());
			this.startActivityForResult(intent, UPDATE_NAME);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.ll_gender:
			updataGender();
			break;
		case R.id.ll_birthday:
			String date = mBirthday.getText().toString();
			// The placeholder text or an empty field opens the picker at 1990-1-1; otherwise the
			// shown date is trimmed and passed in.
			if (date.equals("生日") || TextUtils.isEmpty(date)) {
				selectDate("1990-1-1"); // default value
			} else
				selectDate(date.trim());
			break;
		case R.id.ll_address:
			showAddressDialog();
			break;
		case R.id.ll_verify:
			// checkVerify only shows a toast for users who are already verified. The verify screen
			// is opened in every case.
			checkVerify();
			
			Intent verifyIntent = new Intent(UserPerfectInfoActivity.this, UserVerifyActivity.class);
			verifyIntent.putExtra("title", "昵称");
			verifyIntent.putExtra("content", mNickName.getText().toString());
			this.startActivityForResult(verifyIntent, UPDATE_NAME);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
			break;
		}
	}

	private void checkVerify() {
		if(mUser.verifytype == 2){
			showToastMessage("您已通过飞行员认证");
		}else if(mUser.verifytype == 3){
			showToastMessage("您已通过飞行达人认证");
		}
	}

	//地址
	private void showAddressDialog() {
		AddressDialog.getInstence(this).show(new AddressDialog.OnChooseAddressListener(){
			@Override
			public void address(String[] address) {
				Message msg = new Message();
				Bundle data = new Bundle();
				// Joins the first three parts with single spaces, so the listener must pass at
				// least three elements.
				data.putString("address",address[0] +" "+address[1] +" "+address[2]);
				msg.setData(data);
				msg.what = 0;
				// Posting to mHandler runs the update on the thread that created the activity,
				// where the views can be touched.
				mHandler.sendMessage(msg);
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
				if (data != null) {
					String ads = data.getString("address");
					mAddress.setText(ads);
					// flag must be set before update(), which copies it when called.
					flag = UPDATE_ADDRESS;
					update("address", ads);
				}
				break;
			}

		}
	};

	/**
	 * Sends the user id and new name to updateMemberUserNameService. Only a response code of "0"
	 * applies the returned name (run through fromate) and saves; a failure is ignored silently.
	 */
	private void updateName(final String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", mUserManager.getUser().getUserId());
		map.put("username", value);
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData, "updateMemberUserNameService", userCode, passWord,
				new MCallBack() {

					@Override
					public void success(Object res) {
						JSONObject data = (JSONObject) res;
						if ("0".equals(data.optString("code", "-1"))) {
							mUser.username = fromate(data.optString("username", "-1"));
							mUser.save();
						}
					}
					@Override
					public void faild(String errorMessage) {
						
					}
				});
	}

	protected int flag = 0;

	/**
	 * Sends one profile field. On success the field that flag picked when it was sent is copied
	 * into mUser and mUser is saved; on failure the server message is shown as a toast.
	 */
	private void update(String item, final String value) {
		// flag is copied when the request is sent, so a later edit changing flag cannot redirect
		// this callback. For example, the address sets flag to 2, then gender sets it to 4 before
		// the address reply arrives; the reply still writes the address.
		final int field = flag;
		mUserManager.updateInfo(item, value, new MCallBack(){

			@Override
			public void success(Object res) {
				switch (field) {
				case UPDATE_USERNAME:
					mUser.username = value;
					break;
				case UPDATE_ADDRESS:
					mUser.setAddress(value);
					break;
				case UPDATE_BRITHDAT:
					mUser.birth_date = value;
					break;
				case UPDATE_SEX:
					 // value is String.valueOf(which) from the gender dialog, so parseInt yields 1
					 // or 2 here.
					 mUser.gender = Integer.parseInt(value);
					break;
				}
				mUser.save();
			}

			@Override
			public void faild(String errorMessage) {
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
				
			}});
		
	}
	
	
	private void updataGender() {
		DialogFactory.showGenderView(this, new DialogFactory.OnWhichListener(){
				@Override
				public void onConfirmClick(int which) {
					// Only positive choices are applied: 1 selects the first label and any other
					// positive value the second.
					if(which > 0){
						mGenger.setText(which == 1? "男" : "女");
						flag =UPDATE_SEX;
						update("sex", String.valueOf(which));
					}
				}});
	}

	//上传图片
	private void chooseImage() {
		DialogFactory.showChooseImageView(this, new DialogFactory.OnWhichListener(){
			@Override
			public void onConfirmClick(int which) {
				// Choice 1 opens the camera and 2 opens the gallery; any other value does nothing.
				switch (which) {
				case 1:
					takePhoto();
					break;
				case 2:
					try {
						// The output file gets a timestamped name in app storage, and its path is
						// recorded so it survives recreation.
						File root = new File(MSystem.getStoragePath(getApplicationContext()));
						mCurrentPhotoFile = new File(root,getPhotoFileName());
						photoFilePath = mCurrentPhotoFile.getAbsolutePath();

							Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
							intent.setType("image/*");
							// Asks the picker to crop to a 1:1, 640x640 JPEG written into
							// mCurrentPhotoFile instead of returning data in the intent, since
							// return-data is false.
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("outputX", 640);
							intent.putExtra("outputY", 640);
							intent.putExtra("scale", true);
							intent.putExtra("return-data", false);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
							intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
							intent.putExtra("noFaceDetection", true);
							UserPerfectInfoActivity.this.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
							UserPerfectInfoActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
						
				}
				
			}});
	}

	public void takePhoto(){
		try {
			File root = new File(MSystem.getStoragePath(this));
			mCurrentPhotoFile = new File(root, getPhotoFileName());
			photoFilePath = mCurrentPhotoFile.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			
			startActivityForResult(intent, CAMERA_WITH_DATA);
			UserPerfectInfoActivity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name is IMG_ plus a 14-digit timestamp to the second, plus .jpg, so two photos taken
		// in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG_'yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	// 出生日期选择
	private void selectDate(String birthday) {
		DateDialogUtils utils = new DateDialogUtils();
		PopupWindow mWindow = utils.createDateSelectDialog(this, birthday, 1,
				new DateDialogUtils.OnDateSubmitClickListener() {
					@Override
					public void onDateSubmitClick(String date) {
						mBirthday.setText(date);
						flag = UPDATE_BRITHDAT;
						update("birthday", date);
					}
				});
		// A newly created window is normally not showing, so this shows it anchored to the bottom
		// of the decor view.
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		} else
			mWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, leaving any photo file in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPDATE_NAME:
				// SingleInputActivity returns the edited text in the "content" extra.
				String name = data.getStringExtra("content");
				mNickName.setText(name);
				updateName(name);
				flag = UPDATE_USERNAME;
				break;
			case PHOTO_PICKED_WITH_DATA:
				try {
				     // Decodes the cropped file. Any exception is only printed, so no upload
				     // starts, but the file is still deleted below.
				     Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().
			            openInputStream(Uri.fromFile(mCurrentPhotoFile)));
				     saveAvatar(bitmap);
				} catch (Exception e) {
				    e.printStackTrace();
				} 
	            if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
	            	mCurrentPhotoFile.delete();
	            }
				break;
			case CAMERA_WITH_DATA:
				// The camera wrote to photoFilePath. doCropPhoto crops that same file in place and
				// returns through PHOTO_PICKED_WITH_DATA.
				File file = new File(photoFilePath);
				doCropPhoto(file);
				break;
		}
		}
	}
	
	
	/**
	 * Uploads the bitmap as an encoded string, then registers the returned imagePath as the head
	 * image. Only when both calls succeed are the avatar and bitmap stored on the user, saved, and
	 * shown. Either failure shows the same toast.
	 */
	private void saveAvatar(final Bitmap bitmap) {
	    new MProgressDialog(this, "正在保存，请稍候…");

	    HashMap<String, String> map = new HashMap<String, String>();
	    map.put("images", BitmapUtils.bitmapToString(bitmap));
	    map.put("fileEnd", ".jpeg");
	    map.put("fileUpload", "0");
	    String jsonData = JSON.toJSONString(map);
	    mAopaManager.AopaHttp(jsonData, "uploadImageService", userCode, passWord, new MCallBack() {

	        @Override
	        public void success(Object res) {
	            JSONObject data = (JSONObject) res;
	            headUrl = data.optString("imagePath", "");
	            HashMap<String, String> map = new HashMap<String, String>();
	            map.put("id", mUserManager.getUser().getUserId());
	            map.put("imgUrl", headUrl);
	            String jsonData = JSON.toJSONString(map);
	            mAopaManager.AopaHttp( jsonData, "updateMemberHeadImageService",userCode,passWord, new MCallBack() {
	                @Override
	                public void success(Object res) {
	                    mUser.avatar= headUrl;
	                    mUser.mBitmap = bitmap;
	                    mUser.save();
	                    mHeadIcon.setImageBitmap(bitmap);
	                }

	                @Override
	                public void faild(String errorMessage) {
	                    showToastMessage("更新头像失败");
	                }
	            });
	        }

	        @Override
	        public void faild(String errorMessage) {
	            showToastMessage("更新头像失败");
	        }
	    });
	}

	// 图片剪裁
	private void doCropPhoto(File file) {
		// The same URI is both the crop input and EXTRA_OUTPUT, so the cropped 640x640 JPEG
		// replaces the camera picture on disk.
		MLog.v(TAG, "doCropPhoto");
		try {
			// 启动gallery去剪辑这个照片

			Uri uri = Uri.fromFile(file);
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用七牛云上传
	 * 
	 * @param file
	 */
	private void upLoadImage(File file) {
		// A missing file is skipped without any message.
		if (file.exists()) {
			
			MLog.v(TAG, "path:" + file.getAbsolutePath());

			ImageItem item = new ImageItem();
			item.setImageId(FileUtils.getName(file));
			item.setImagePath(file.getAbsolutePath());

			// Compresses into a copy path named from the file. If compression yields no file, the
			// original path is uploaded instead.
			String savePath = FileUtils.getCopPicPath(item.imageId);
			File saveFile = new File(savePath);
			saveFile = ImageCompressUtil.compressImage(item.getImagePath(), savePath);
			if (saveFile != null && saveFile.exists()) {
				MLog.v(TAG, "压缩后图片大小：" + saveFile.length() / ConstantUtils.KILO + " kb");
				String uploadThumbnailPath = saveFile.getAbsolutePath();
				item.setUploadThumbnailPath(uploadThumbnailPath);
			} else {
				item.setUploadThumbnailPath(item.getImagePath());
			}

			MLog.v("[qiniu upload] photopath ==== " + photoPath);
			final long time = System.currentTimeMillis();
			MLog.v("[qiniu start time] = " + time);
			// Upload time is logged as the difference from the start timestamp. A null response
			// leaves the progress dialog open.
			mUserManager.upLoadImage(new File(item.getUploadThumbnailPath()), new MJSONCallBack() {
				@Override
				public void success(JSONObject res) {
					if (res != null) {
						MLog.v("[qiniu start time] = " + (System.currentTimeMillis() - time));
						setHeadImage(res);
						hideAuthProgressDialog();
					}

				}

				@Override
				public void faild(String errorMessage) {
					hideAuthProgressDialog();
					showToastMessage(errorMessage);
				}
			});
		}
	}

	/**
	 * 设置用户头像，以及本地存储图片
	 * @param res
	 */
	private void setHeadImage(JSONObject res) {
		headimageurl = res.optString("key", "") + "?" + res.optString("hash", "");

		long time = System.currentTimeMillis();
		MLog.v("start time = " + time);
		// The image shown comes from the local PATH_IMAGES folder plus photoPath, not from the
		// response.
		File file = new File(Constants.Path.PATH_IMAGES + File.separator + photoPath);
		mHeadImage.setImageURI(Uri.fromFile(file));
		MLog.v("user time = " + (System.currentTimeMillis() - time));
	}

	/**
	 * The buffer is sized to the file length. If opening or reading fails, the zero-filled buffer
	 * is still encoded. URL_SAFE swaps + and / for - and _, and without NO_WRAP the output
	 * contains line breaks.
	 */
	public String encodeBase64File(File file) {
		byte[] buffer = new byte[(int) file.length()];
		try {
			FileInputStream _inputFile = new FileInputStream(file);
			_inputFile.read(buffer);
			_inputFile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(buffer, Base64.URL_SAFE);
	}
}
