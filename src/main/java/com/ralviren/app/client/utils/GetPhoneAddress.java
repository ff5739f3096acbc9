/*
 * Reads every phone number from the device contacts and turns each into a Friend with the contact
 * name, a normalised number and an uppercase index letter. A contact with several numbers yields
 * several entries.
 */
package com.ralviren.app.client.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralviren.app.client.beans.Friend;

import java.util.ArrayList;

/**
 * 手机通讯录
 */
public class GetPhoneAddress {

	/**
	 * 读取通讯录中的电话号码
	 * @return 每个号码一个Friend（nickname:联系人名, my_phone:号码）
	 */
	public static ArrayList<Friend> getAddressBook(Context context) {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		// The projection order fixes the column indexes read below: 0 is the display name and 1 is
		// the number. A null cursor gives an empty list.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				Friend friend = new Friend();
				friend.nickname = cursor.getString(0);
				// 与通讯录匹配时上传的号码格式一致
				friend.my_phone = number.replace("+86", "").replaceAll("-", "").replaceAll(" ", "");
				// The index letter comes from the name's pinyin initials, or from the raw number
				// when the name is empty. An empty result keeps headerChar empty before the final
				// conversion.
				String head = TextUtils.isEmpty(friend.nickname) ? number : PinYinUtils.getPinYinHeadChar(friend.nickname);
				friend.headerChar = head.length() > 0 ? head.substring(0, 1).toUpperCase() : head;
				friend.headerChar = PinYinUtils.getHasLetterToHeadChar(friend.headerChar);
				friends.add(friend);
			}
			cursor.close();
		}
		return friends;
	}
}
