package com.ralviren.app.client.net.respons;

public class GetMessageStatus_Result extends API_Result {
	public boolean isOK = false;
	public int newOrderCount = 0;// 新单个数
	public int newOrderRing = 0;// 有无新单弹窗
	public int orderCount = 0;// 待处理订单个数
	public int arrangeCount = 0;// 待安排教练订单个数
	public int messageCount = 0;// 未读消息个数
	public int messageRing = 0;// 有无新消息弹窗
	public double balance = 0;// 预付款余额
	public String adUrl = "";// 广告连接
	public String adImage = "";// 广告图片
}
