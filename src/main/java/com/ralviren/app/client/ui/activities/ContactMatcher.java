/*
 * Shows the user's bound phone and lets them either look up which address-book contacts use the
 * app or unbind the phone. On open, the address book is read and stored, sorted, in
 * ContactFriendList.phoneFriends. Tapping check_friends sends all local numbers to the server,
 * stores the matches in ContactFriendList.aLL_FRIENDS, then opens that list and closes this
 * screen. Closing the matcher first asks for confirmation, then sends the unbind request and
 * clears the cached phone on success.
 */
package com.ralviren.app.client.ui.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncLoadingTask;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetContactMatchList;
import com.ralviren.app.client.net.request.API_UnMatchPhoneAddress;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetContactFriends_Result;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.GetPhoneAddress;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactMatcher extends ZDMBaseActivity implements View.OnClickListener {
    private TextView phoneNum, bindTextTip;
    private Context context;
    private Button closeMatcher;
    private ImageButton mBackButton;
    private RelativeLayout checkFriends;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.contact_matcher);
        init();
    }

    private void init() {
        mBackButton = (ImageButton) findViewById(R.id.back);
        closeMatcher = (Button) findViewById(R.id.close_contact_matcher);
        phoneNum = (TextView) findViewById(R.id.your_phone_num);
        bindTextTip = (TextView) findViewById(R.id.contact_match_text_bind_tip);
        checkFriends = (RelativeLayout) findViewById(R.id.check_friends);
        bindTextTip.setText(DataUtil.ToDBC(R_CommonUtils.getString(context, R.string.close_contact_matcher_desc)));
        phoneNum.setText("您的手机号" + UserCache.USER_DATA.my_phone);
        mBackButton.setOnClickListener(this);
        closeMatcher.setOnClickListener(this);
        checkFriends.setOnClickListener(this);

        // Runs at creation so the address book is loaded before the user asks for matches;
        // ContactFriendList reads the list stored here.
        getPhoneContactList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.close_contact_matcher:
                closeDialog();
                break;
            case R.id.check_friends:
                getContactFriends();
                break;
            default:
                break;
        }

    }

    private void getPhoneContactList() {
        new AsyncLoadingTask<Void, Void, ArrayList<Friend>>(this, R.string.loading_getting) {

            @Override
            protected ArrayList<Friend> doInBackground(Void... params) {
                return GetPhoneAddress.getAddressBook(context);
            }

            @Override
            protected void onPostExecute(ArrayList<Friend> result) {
                super.onPostExecute(result);
                // The read result goes straight into the static field that ContactFriendList uses,
                // sorted with the same comparator that list applies.
                ContactFriendList.phoneFriends = result;
                Collections.sort(ContactFriendList.phoneFriends, DataUtil.friendComparator);
                Log.v("PPP", ContactFriendList.phoneFriends.size() + "");
            }
        }.execute();

    }

    private void getContactFriends() {
        API_GetContactMatchList request = new API_GetContactMatchList();
        // The server receives one comma-separated string of every number in the address book.
        request.phones = getAllNumbers();
        new NetworkAsyncTask(context, 522, request,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {

                    }

                    @Override
                    public void onResult(Object obj) {
                        GetContactFriends_Result r = (GetContactFriends_Result) obj;

                        ContactFriendList.aLL_FRIENDS = r.friends;

                        Intent intent = new Intent();
                        intent.setClass(context, ContactFriendList.class);
                        startActivity(intent);
                        finish();

                    }

                    @Override
                    public void onException(API_Result obj) {
                        // On failure the list is still opened, showing the address book with
                        // whatever aLL_FRIENDS already holds.
                        Intent intent = new Intent();
                        intent.setClass(context, ContactFriendList.class);
                        startActivity(intent);
                        finish();

                    }
                }, getString(R.string.loading_getting), true).execute();


    }

    /**
     * Builds a comma-separated list of every phone number in the contacts provider, with "+86",
     * dashes and spaces removed. Example: the numbers "+86 123-4567" and "765 4321" give
     * "1234567,7654321". With no numbers, or no cursor, the result is "".
     */
    private String getAllNumbers() {
        StringBuilder sb = new StringBuilder();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(index);
                number = number.replace("+86", "").replaceAll("-", "").replaceAll(" ", "");
                // Each number gets a trailing comma; the last one is cut off after the loop.
                number = number + ",";
                if (!TextUtils.isEmpty(number)) {
                    sb.append(number);
                }

            }
            cursor.close();

        }

        if (sb.length() > 0) {
            // Drops the comma left after the last number.
            return sb.toString().substring(0, sb.length() - 1);

        }

        return "";

    }

    private void closeDialog() {
        // Only the sure button triggers the unbind; dismissing the dialog leaves the binding as it
        // is.
        AlertCustomDialog adNotice = new AlertCustomDialog(context, getString(R.string.close_contact_tip), new AlertCustomDialog.PositiveListener() {

            @Override
            public void onSureClick() {
                closeMatch();

            }
        });
        adNotice.show();

    }

    private void closeMatch() {
        API_UnMatchPhoneAddress request = new API_UnMatchPhoneAddress();
        // The unbind request sends the phone number currently cached for the user.
        request.my_phone = UserCache.USER_DATA.my_phone;
        new NetworkAsyncTask(context, 521, request, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object obj) {

                // Clears the cached number only after the server reports success, then leaves the
                // screen. On error, only the server's message is shown.
                UserCache.USER_DATA.my_phone = "";

                showShortToast(R.string.unbind_phone);
                finish();


            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);

            }
        }, getString(R.string.loading_closing), true).execute();


    }


}
