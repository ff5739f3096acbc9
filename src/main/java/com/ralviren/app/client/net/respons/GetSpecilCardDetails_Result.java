/*
 * Status response describing one card: identifiers, text, logo and counts as strings that default
 * empty, plus two flags that start false.
 */
package com.ralviren.app.client.net.respons;

/**
 * 礼品详情返回结果
 *
 */
public class GetSpecilCardDetails_Result extends API_Result {
	public String id = "";
	public String card_title = "";
	public String card_introduce = "";
	/**
	 * The total and remaining counts are strings, so parse them before comparing or subtracting.
	 */
	public String card_total_num = "";
	public String card_remain_num = "";
	public String game_id = "";
	public String card_logo = "";
	public String dateline = "";
	public String game_name = "";
	public String mycardnums = "";//自己领取次数
	/**
	* 单次领取是否结束（false为没有结束，true为结束）
	*/
	public boolean single_fetch_flag = false;
	/**
	* 领取是否结束（false为没有结束，true为结束）
	*/
	public boolean all_fetch_flag = false;
}
