package com.ralviren.app.client.beans;

import java.io.Serializable;

/**
 * 活动的专属卡券
 */

public class SpecilCard implements Serializable{

	private static final long serialVersionUID = -7078952651928397755L;
	
	public String id = "";								//卡券ID
	public String card_title = "";						//卡券标题
	public String card_total_num = "";					//卡券总数
	public String card_remain_num = "";					//卡券剩余数
	public String game_id = "";							//活动id
	public String dateline = "";						//有效期
	
	//以下字段为特有字段
	public boolean got_it = false;						//是否领取
	public String total = "";							//领取数量	
	public String card_num_content = "";				//卡券编号
	public boolean single_fetch_flag = true;			//获取其中一张卡券即失效
	public boolean all_fetch_flag = true;				//每人可领一张
	
	//以下字段为我的卡券使用
	public boolean isDelCard = false;					//是否删除
	public String user_id = "";							//用户id
	public String card_id = "";							//卡券id
	public String add_time = "";						//领取时间
	public boolean tempMark = false;
	
}
