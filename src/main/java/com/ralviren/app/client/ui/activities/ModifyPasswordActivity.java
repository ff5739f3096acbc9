/*
 * Lets a signed-in user change their password: it reads the old, new and confirmed passwords from
 * three fields, checks them locally, and sends the old and new values in an API_ModifyPassword
 * request through NetworkAsyncTask. On success it starts a second request that reloads the current
 * user's details into UserCache.USER_DATA. It also shows a one-button dialog whose confirmation
 * broadcasts a login action carrying the cached username and then closes the screen. Both requests
 * read UserCache.USER_DATA, so it must already be filled before the confirm button is pressed.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_ModifyPassword;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.dialog.CommonOneBtnDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 修改密码界面
 */
public class ModifyPasswordActivity extends ZDMBaseActivity implements
		View.OnClickListener {
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 原密码
	 */
	private EditText mOldPwdEditText;
	/**
	 * 新密码
	 */
	private EditText mNewPwdEditText;
	/**
	 * 新密码确认
	 */
	private EditText mNewConfirmPwdEditText;

	/**
	 * 新密码
	 */
	private String mNewPwdString;
	/**
	 * 新密码确认
	 */
	private String mNewConfirmPwdString;
	/**
	 * 原密码
	 */
	private String mOldPwdString;
	/**
	 * 返回
	 */
	private ImageButton mBackButton;
	/**
	 * 确认
	 */
	private Button mSureButton;
	/**
	 * 密码是否显示控制标志
	 */
	private boolean mbDisplayFlg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// 加载布局
		setContentView(R.layout.settings_modify_pwd_layout);

		// init must run after setContentView, because findViewById only finds these views once the
		// layout is inflated; called earlier, every field would be null and the setOnClickListener
		// calls would throw.
		init();
	}

	private void init() {
		mOldPwdEditText = (EditText) findViewById(R.id.settings_old_pwd_edit);
		mNewPwdEditText = (EditText) findViewById(R.id.settings_new_pwd_edit);
		mNewConfirmPwdEditText = (EditText) findViewById(R.id.settings_new_pwd_confirm_edit);
		mBackButton = (ImageButton) findViewById(R.id.settings_modify_pwd_back_button);
		mSureButton = (Button) findViewById(R.id.settings_confirm_modify_button);
		mBackButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
	}

	/**
	 * 显示密码
	 */
	private void showPwd() {
		if (!mbDisplayFlg) {
			mOldPwdEditText
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			mNewPwdEditText
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			mNewConfirmPwdEditText
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			mOldPwdEditText
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			mNewPwdEditText
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			mNewConfirmPwdEditText
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		mbDisplayFlg = !mbDisplayFlg;
		mOldPwdEditText.postInvalidate();
		mNewPwdEditText.postInvalidate();
		mNewConfirmPwdEditText.postInvalidate();
	}

	private void showSureDialog() {
		CommonOneBtnDialog dialog = new CommonOneBtnDialog(context,
				getString(R.string.sure_modify_pwd_tip),
				new CommonOneBtnDialog.PositiveListener() {
					@Override
					public void onSureClick() {
						Intent intent = new Intent(
								"com.ralviren.app.client.module.to.login");
						// The username is read when the user taps the dialog button, not when the
						// dialog is built, so if the refresh request has finished by then, it
						// comes from the reloaded user data.
						intent.putExtra("username", UserCache.USER_DATA.username);
						sendBroadcast(intent);
						finish();
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_confirm_modify_button:
			// All three texts are read again on every press and kept in fields, and the checks
			// below work only on these copies.
			mOldPwdString = mOldPwdEditText.getText().toString();
			mNewPwdString = mNewPwdEditText.getText().toString();
			mNewConfirmPwdString = mNewConfirmPwdEditText.getText().toString();
			// Checks run in a fixed order and stop at the first failure, each with its own toast:
			// empty old, empty new, empty confirmation, new length, confirmation length, then
			// mismatch. Lengths 6 to 16 inclusive pass, so a 5- or 17-character new password shows
			// psw_wrong. The old password is only checked for being empty.
			if (R_CommonUtils.isEmpty(mOldPwdString)) {
				showShortToast(R.string.settings_old_pwd_hint);
				return;
			} else if (R_CommonUtils.isEmpty(mNewPwdString)) {
				showShortToast(R.string.settings_new_pwd_hint);
				return;
			} else if (R_CommonUtils.isEmpty(mNewConfirmPwdString)) {
				showShortToast(R.string.settings_confirm_pwd_hint);
				return;
			} else if (mNewPwdString.length() < 6
					|| mNewPwdString.length() > 16) {
				showShortToast(R.string.psw_wrong);
				return;
			} else if (mNewConfirmPwdString.length() < 6
					|| mNewConfirmPwdString.length() > 16) {
				showShortToast(R.string.psw_wrong);
				return;
			} else if (!mNewPwdString.equals(mNewConfirmPwdString)) {
				showShortToast(R.string.input_psw_twice_not_match);
				return;
			} else { // 提交修改密码request
				// Only the old and new passwords go into the request; the confirmation serves just
				// the local equality check above.
				API_ModifyPassword request = new API_ModifyPassword();
				request.oldpassword = mOldPwdString;
				request.newpassword = mNewPwdString;

				NetworkAsyncTask  task = new NetworkAsyncTask(
						context,
						510,
						request,
						new NetworkAsyncTask.OnNetworkResult() {
							@Override
							public void onResultNull() {
								
							}

							@Override
							public void onResult(Object result) {
								// The refresh request and the dialog start together, and the
								// dialog does not wait for the refresh to finish.
								FreshUserDetails();
								showSureDialog();
							}

							@Override
							public void onException(
									API_Result obj) {
								// On failure the server's statusDesc is shown as a toast, and the
								// screen stays open so the user can try again.
								showShortToast(obj.statusDesc);
							}
						}, R_CommonUtils.getString(context, R.string.loading_doing) ,true);
				task.execute(new String[0]);
			}
			break;
		case R.id.settings_modify_pwd_back_button:
			finish();
			break;
		default:
			break;
		}
	}

	private void FreshUserDetails() {
		// 获取用户详细资料
		API_GetUserInfoByUid requestGetUser = new API_GetUserInfoByUid();
		// Sending the cached uid with fetch_all set to "1" asks for the current user's own full
		// details.
		requestGetUser.uid = UserCache.USER_DATA.uid;
		requestGetUser.fetch_all = "1"; // 当前用户自已

		new NetworkAsyncTask(
				context,
				103,
				requestGetUser,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					};
					@Override
					public void onResult(Object result) {
						Login_Result freshData = (Login_Result) result;
						// The fresh result replaces the whole cached object, so the existing
						// authCode is copied into it first and kept across the swap.
						freshData.authCode = UserCache.USER_DATA.authCode;
						//更新原来的改写数据
						UserCache.USER_DATA = freshData;
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing),false).execute(new String[0]);
	}
}
