/*
 * Shows the signed-in user's profile and sends each settings row to its own screen, passing
 * context through static flags on the target classes rather than intent extras. onResume redraws
 * the profile and, once canUpdateGames has been set, saves the chosen games a single time. Logout
 * calls the server, clears local user state and closes the tab host by broadcast. Avatar changes
 * go through a PhotoDialog that posts to this screen's Handler, which starts a gallery or camera
 * request. onActivityResult then resolves the image to a file path, shrinks it and passes it to
 * uploadAvatar, which writes a JPEG and uploads it.
 */
package com.ralviren.app.client.ui.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.R_HeaderUploader;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_Logout;
import com.ralviren.app.client.net.request.API_SetPlayGame;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetGameRelatedCircles_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.views.PhotoDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置：个人资料及各项设置的入口
 */
public class TabSettings extends ZDMBaseActivity implements View.OnClickListener {

	/** 在SettingsGameList中修改了学科，返回时保存 */
	public static boolean canUpdateGames = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on these two.
	 */
	private static final int TAKE_FROM_GALLERY = 1;
	private static final int TAKE_FROM_CAMERA = 2;

	/**
	 * Each id here gets this activity as its click listener in onCreate, so a new row needs both
	 * an entry here and a matching case in onClick.
	 */
	private static final int[] CLICK_IDS = { R.id.settings_back_button, R.id.settings_avatar_layout,
			R.id.settings_name_layout, R.id.settings_sign_layout, R.id.settings_sex_layout,
			R.id.settings_place_layout, R.id.settings_job_layout, R.id.settings_title_layout,
			R.id.settings_qq_layout, R.id.settings_games_layout, R.id.settings_password_layout,
			R.id.settings_friends_layout, R.id.settings_circles_layout, R.id.settings_blacklist_layout,
			R.id.settings_contact_layout, R.id.settings_clear_layout, R.id.settings_client_center_layout,
			R.id.settings_advice_layout, R.id.settings_about_layout, R.id.settings_logout_layout,
			R.id.settings_exit_layout };

	private Context context;
	private ImageView mAvatarImage;
	private TextView mNameText, mSignText, mSexText, mPlaceText, mJobText;
	/**
	 * Content Uri created just before the camera is launched; onActivityResult falls back to it
	 * when the result carries no data Uri.
	 */
	private Uri photoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.tab_settings);
		mAvatarImage = (ImageView) findViewById(R.id.settings_avatar);
		mNameText = (TextView) findViewById(R.id.settings_name_text);
		mSignText = (TextView) findViewById(R.id.settings_sign_text);
		mSexText = (TextView) findViewById(R.id.settings_sex_text);
		mPlaceText = (TextView) findViewById(R.id.settings_place_text);
		mJobText = (TextView) findViewById(R.id.settings_job_text);
		for (int id : CLICK_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawn on every resume, so edits made in the sub-screens show on return.
		showUserInfo();
		// The flag is cleared before saving, so each change sends one request even if onResume
		// runs again before the network call ends.
		if (canUpdateGames) {
			canUpdateGames = false;
			savePlayGames();
		}
		// Paired with the onPause call for the analytics SDK's session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 显示个人资料
	 */
	private void showUserInfo() {
		mNameText.setText(currentUser.getName());
		mSignText.setText(currentUser.getSignContent());
		// Sex code 1 picks the male label and 2 the female label; any other value, including 0,
		// shows settings_no_male.
		if (currentUser.getSex() == 1) {
			mSexText.setText(R.string.settings_male);
		} else if (currentUser.getSex() == 2) {
			mSexText.setText(R.string.settings_female);
		} else {
			mSexText.setText(R.string.settings_no_male);
		}
		// Province and city are joined with a single space.
		mPlaceText.setText(currentUser.getResideprovince() + " " + currentUser.getResidecity());
		mJobText.setText(currentUser.getJob());
		// A bitmap held in UserCache.USER_ICON (this screen sets it after a successful upload)
		// takes priority over the remote photo URL. With neither present, the image view keeps
		// what it already showed.
		if (UserCache.USER_ICON != null) {
			mAvatarImage.setImageBitmap(UserCache.USER_ICON);
		} else if (!R_CommonUtils.isEmpty(currentUser.getUserPhoto())) {
			Picasso.with(context).load(currentUser.getUserPhoto()).into(mAvatarImage);
		}
	}

	private void startSettings(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back_button:
			finish();
			break;
		case R.id.settings_avatar_layout:
			// The dialog gets the handler, so the user's choice comes back as a Message with
			// SELECT_FROM_GALLERY or SELECT_FROM_CAMERA.
			PhotoDialog photoDialog = new PhotoDialog(context, handler);
			photoDialog.getWindow().setGravity(Gravity.BOTTOM);
			photoDialog.show();
			break;
		case R.id.settings_name_layout:
			startSettings(EditNameActivity.class);
			break;
		case R.id.settings_sign_layout:
			startSettings(EditSignNameActivity.class);
			break;
		case R.id.settings_sex_layout:
			// The flag is set on the target class before it starts, because startSettings passes
			// no extras.
			SettingsSexActivity.isFromSet = true;
			startSettings(SettingsSexActivity.class);
			break;
		case R.id.settings_place_layout:
			// The flag is set on CityChooseActivity, while PlaceChooseActivity is the screen that
			// is started.
			CityChooseActivity.isFromSet = true;
			startSettings(PlaceChooseActivity.class);
			break;
		case R.id.settings_job_layout:
			startSettings(EditUserJobActivity.class);
			break;
		case R.id.settings_title_layout:
			startSettings(EditUserTitleActivity.class);
			break;
		case R.id.settings_qq_layout:
			startSettings(SetQQActivity.class);
			break;
		case R.id.settings_games_layout:
			// 已选学科
			SettingsGameList.tempList.clear();
			if (UserCache.USER_DATA.games != null) {
				for (Game game : UserCache.USER_DATA.games) {
					game.isSelect = true;
					SettingsGameList.tempList.add(game);
				}
			}
			SettingsGameList.IS_FROM_SETTINGS = true;
			startSettings(SettingsGameList.class);
			break;
		case R.id.settings_password_layout:
			startSettings(ModifyPasswordActivity.class);
			break;
		case R.id.settings_friends_layout:
			startSettings(FriendsSetActivity.class);
			break;
		case R.id.settings_circles_layout:
			startSettings(CirclesSetLActivity.class);
			break;
		case R.id.settings_blacklist_layout:
			startSettings(BlackListAddActivity.class);
			break;
		case R.id.settings_contact_layout:
			// 未开启通讯录匹配时先开启
			if (R_CommonUtils.isEmpty(UserCache.USER_DATA.my_phone)) {
				startSettings(OpenContactMatch.class);
			} else {
				startSettings(ContactMatcher.class);
			}
			break;
		case R.id.settings_clear_layout:
			startSettings(ClearRecordActivity.class);
			break;
		case R.id.settings_client_center_layout:
			startSettings(ClientCenterActivity.class);
			break;
		case R.id.settings_advice_layout:
			startSettings(AdviceBackActivity.class);
			break;
		case R.id.settings_about_layout:
			startSettings(AboutActivity.class);
			break;
		case R.id.settings_logout_layout:
			// Logout runs only from the dialog's confirm button.
			new AlertCustomDialog(context, "确定要退出当前帐号吗？", new AlertCustomDialog.PositiveListener() {
				@Override
				public void onSureClick() {
					logout();
				}
			}).show();
			break;
		case R.id.settings_exit_layout:
			startSettings(ExitFromSettings.class);
			break;
		}
	}

	/**
	 * 保存在SettingsGameList中选择的学科
	 */
	private void savePlayGames() {
		// Only each entry's game_id is sent; an empty tempList sends an empty array.
		String[] gameIds = new String[SettingsGameList.tempList.size()];
		for (int i = 0; i < gameIds.length; i++) {
			gameIds[i] = SettingsGameList.tempList.get(i).game_id;
		}
		API_SetPlayGame setPlayGame = new API_SetPlayGame();
		setPlayGame.game_ids = gameIds;
		// A null result does nothing, so local games and circles change only in onResult.
		new NetworkAsyncTask(context, 506, setPlayGame, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				// 学科圈换成保存后的
				GetGameRelatedCircles_Result circles_Result = (GetGameRelatedCircles_Result) result;
				// Circles with cate_id "2" are removed in place, and i-- re-checks the same index
				// after a removal. For example, cate_ids [2, 2, 1] become [1]; without that step
				// the second "2" would be skipped.
				for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {
					if (UserCache.USER_DATA.circles.get(i).cate_id.equals("2")) {
						UserCache.USER_DATA.circles.remove(i);
						i--;
					}
				}
				if (circles_Result.gameCircleList != null) {
					UserCache.USER_DATA.circles.addAll(circles_Result.gameCircleList);
				}
				// A copy is stored before tempList is cleared, so the user's games keep their
				// entries.
				UserCache.USER_DATA.games = new ArrayList<Game>(SettingsGameList.tempList);
				SettingsGameList.tempList.clear();
				showShortToast(R.string.save_success);
				PushService.actionResub(context);
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * 注销：重置设备ID，清除本地用户数据，进入登录页
	 */
	private void logout() {
		// Local cleanup happens only after the server call succeeds; on an exception only the
		// status text is shown and the user stays signed in.
		new NetworkAsyncTask(context, 135, new API_Logout(), new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				// Order: the push service is stopped first, then the account and user caches are
				// cleared and reloaded, then Login is started, the host is closed and this screen
				// finishes.
				PushService.actionStop(context);
				UserCache.removeUserAccountCache();
				UserCache.clearCache(context);
				currentUser.cleanCache();
				UserInfo.loadUserInfoFromCache();
				startSettings(Login.class);
				// 关闭ModuleGroup（在其中作为标签页时）
				sendBroadcast(new Intent("com.ralviren.app.client.module.close"));
				finish();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * Created on the main thread during field initialisation, so PhotoDialog's messages are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PhotoDialog.SELECT_FROM_GALLERY:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, TAKE_FROM_GALLERY);
				break;
			case PhotoDialog.SELECT_FROM_CAMERA:
				ContentValues values = new ContentValues();
				// The insert creates a new media-store entry titled with the user id, and the
				// camera writes its picture to that Uri through EXTRA_OUTPUT.
				values.put(MediaStore.Images.Media.TITLE, "U" + UserCache.getUid() + ".jpg");
				photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				capture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(capture, TAKE_FROM_CAMERA);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes are ignored.
		if (resultCode == RESULT_OK && (requestCode == TAKE_FROM_GALLERY || requestCode == TAKE_FROM_CAMERA)) {
			// 相册返回data中的uri，拍照使用photoUri
			Uri uri = photoUri;
			if (data != null && data.getData() != null) {
				uri = data.getData();
			}
			String path = "";
			// The file path comes from the DATA column; if the cursor is empty or lacks that
			// column, path stays empty.
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) != -1) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
			}
			cursor.close();
			try {
				// The result of the loader's getBitmapLessThan100K is what gets uploaded; an
				// IOException from it or from writing the file shows the failure toast.
				uploadAvatar(AsyncBitmapLoader.getInstance().getBitmapLessThan100K(path));
			} catch (IOException e) {
				e.printStackTrace();
				showShortToast("头像上传失败");
			}
		}
	}

	/**
	 * 头像存到头像缓存目录后上传 (user.avatarFromApp)
	 */
	private void uploadAvatar(final Bitmap photo) throws IOException {
		// The directory is created if absent. The file name is HEAD_PATH plus "U" and the user id,
		// so each new avatar for a user overwrites that user's previous file.
		File dir = new File(APPSettings.HEAD_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = APPSettings.HEAD_PATH + "U" + UserCache.getUid();
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
		// Written as JPEG at quality 80 and flushed and closed before the upload starts, so the
		// uploader reads a complete file.
		photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
		HashMap<String, String> params = new HashMap<String, String>();
		// The auth code is the only form parameter sent with the file.
		params.put("authCode", currentUser.getAuthCode());
		new R_HeaderUploader().upload(UrlPool.UPLOAD_URL, fileName, params, new R_HeaderUploader.OnUpLoadListener() {
			@Override
			public void onUpLoadSuccess() {
				// The in-memory avatar is replaced only on success, and showUserInfo prefers it on
				// later resumes.
				UserCache.USER_ICON = photo;
				mAvatarImage.setImageBitmap(photo);
				showShortToast(R.string.save_success);
			}

			@Override
			public void onUpLoadFail() {
				showShortToast("头像上传失败");
			}
		});
	}
}
