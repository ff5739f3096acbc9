/*
 * Status response holding a SpecilCard list in cards, null until a response fills it.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.SpecilCard;

import java.util.ArrayList;

/**
 * 礼品列表返回结果
 *
 */
public class SpecilCardList_Result extends API_Result{
	public ArrayList<SpecilCard> cards = null;
}
