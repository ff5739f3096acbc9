/*
 * Runs one API request off the UI thread and reports the outcome through an OnNetworkResult
 * callback. Android's AsyncTask first calls onPreExecute on the UI thread, which checks
 * connectivity and may show a progress dialog. It then calls doInBackground on a worker thread,
 * which passes the stored command code and RequestAPI object to APIManager.sendCommand or builds a
 * failure API_Result. Finally onPostExecute runs back on the UI thread, closes the dialog and
 * picks the callback method. The connectivity flag and dialog are fields set in the first step and
 * read in the later ones, so calling doInBackground without onPreExecute skips the connectivity
 * check.
 */
package com.ralviren.app.client.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.RequestAPI;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.activities.ZDMBaseActivity;
import com.ralviren.app.client.ui.dialog.ZDMProgressDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * 通用的网络访问
 */

public class NetworkAsyncTask extends AsyncTask<String, String, Object> 
{	 
	/**
	 * onPostExecute picks one of these per finished task, on the UI thread: onResultNull for a
	 * null result, onResult for an API_Result whose isSuccess is true, and onException for any
	 * other API_Result, including the failure results built locally in doInBackground.
	 */
	public interface OnNetworkResult {
		public void onResult(Object result);
    	public void onException(API_Result exc_msg);
    	public void onResultNull();
	}
	
	
	/**
	 * Created only when onPreExecute's display condition holds and stays null otherwise, which
	 * onPostExecute checks before dismissing.
	 */
	private ZDMProgressDialog progressDialog;
	private Context context;
	private RequestAPI cmdObj;
	/**
	 * Command code matched by doInBackground's switch; every constructor replaces the -1 default
	 * with the caller's value.
	 */
	private int WITCH = -1;
	private String progressMsg;
	private OnNetworkResult callback;
	/**
	 * Defaults to true, which the five-argument constructor keeps, while the four-argument
	 * constructor sets it false.
	 */
	private boolean allowedShowDialog = true;
	
	/**
	 * Starts true and is updated only when onPreExecute has a non-null context, so without a
	 * context the request is sent with no connectivity check.
	 */
	private boolean isNetworkValid = true;
	private ConnectivityManager mConnMan ;
	
	/**
	 * 构造	
	 *
	 * @param context 上下文环境
	 * @param whitchCmd 网络访问cmd
	 * @param cmdObj cmd对象
	 * @param callback 网络访问回调
	 */
	public NetworkAsyncTask(Context context, int whitchCmd, RequestAPI cmdObj, OnNetworkResult callback){
		// No progress message is stored and showing is turned off, so this form never creates a
		// dialog.
		this.context = context;
		this.WITCH = whitchCmd;
		this.cmdObj = cmdObj;
		this.callback = callback;
		this.allowedShowDialog = false;
	}
	
	/**
	 * 构造	
	 *
	 * @param context 上下文环境
	 * @param whitchCmd 网络访问cmd
	 * @param cmdObj cmd对象
	 * @param callback 网络访问回调
	 * @param progressMsg 等待框显示字样
	 */
	public NetworkAsyncTask(Context context, int whitchCmd, RequestAPI cmdObj, OnNetworkResult callback, String progressMsg){
		// allowedShowDialog keeps its true default here, so a dialog appears whenever progressMsg
		// is non-empty and the UI condition in onPreExecute holds.
		this.context = context;
		this.WITCH = whitchCmd;
		this.cmdObj = cmdObj;
		this.progressMsg = progressMsg;
		this.callback = callback;
	}
	
	/**
	 * 构造	
	 *
	 * @param context 上下文环境
	 * @param whitchCmd 网络访问cmd
	 * @param cmdObj cmd对象
	 * @param callback 网络访问回调
	 * @param progressMsg 等待框显示字样
	 * @param allowedShowDialog 是否允许显示等待框
	 */
	public NetworkAsyncTask(Context context, int whitchCmd, RequestAPI cmdObj, OnNetworkResult callback, String progressMsg, boolean allowedShowDialog){
		this.context = context;
		this.WITCH = whitchCmd;
		this.cmdObj = cmdObj;
		this.progressMsg = progressMsg;
		this.callback = callback;
		this.allowedShowDialog = allowedShowDialog;
	}
		
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The outer catch only logs, so the task still goes on to doInBackground; if the failure
		// comes before the connectivity result is stored, isNetworkValid stays true.
		try{
			if(context != null)
			{
				
				mConnMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
				isNetworkValid = isNetworkAvailable();
				// A dialog needs permission, a message that R_CommonUtils.isEmpty does not reject,
				// and either ZDMBaseActivity.OBJ_COUNT above zero or PushService.IS_UI_RUNNING
				// set; for example, with OBJ_COUNT 0 and IS_UI_RUNNING false no dialog is created
				// even when allowed.
				if(allowedShowDialog && !R_CommonUtils.isEmpty(progressMsg) && ( ZDMBaseActivity.OBJ_COUNT > 0 || PushService.IS_UI_RUNNING))
				{
					progressDialog = ZDMProgressDialog.createDialog(context);
					progressDialog.setMessage(progressMsg);
					
					// show is wrapped on its own so a failure there only prints a stack trace; the
					// dialog object is kept, and onPostExecute still checks isShowing before
					// dismissing.
					try {
						progressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i("AAA", ">>>show progress");
				}
			}
		}catch(Exception ex)
		{
			Log.i("AAA", ">>>show progress error:"+ex.getMessage());
		}
	}
	
	/**
	 * 判断网络是否正常连接
	 * @return boolean
	 */
    private boolean isNetworkAvailable() {  
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // unavailable; otherwise the result is whether that network is connected.
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        return  info == null ? false : info.isConnected();
    }  

	@Override
	protected Object doInBackground(String... params) 
	{
		// When offline, no request is attempted, and a failure result with code 107 goes to
		// onPostExecute like any other API_Result.
		if(!isNetworkValid){
			return new API_Result("107","无法连接网络!");
		}
		try {
			// Every case passes its own code unchanged to APIManager.sendCommand, so a new command
			// needs a new case here; a code not listed, such as the -1 default or 501, breaks out
			// and yields the code 103 result at the end. For example, WITCH 547 sends cmdObj with
			// command 547.
			switch (WITCH) 
			{
			case 100:		//首页推荐			
				return APIManager.sendCommand(cmdObj, 100);

			case 101:		//商品收藏			
				return APIManager.sendCommand(cmdObj, 101);
				
			case 102:		//商品收藏			
				return APIManager.sendCommand(cmdObj, 102);
				
			case 103:		//心愿单追加			
				return APIManager.sendCommand(cmdObj, 103);
				
			case 104:		//团队圈			
				return APIManager.sendCommand(cmdObj, 104);

			case 105:		// 达人秀			
				return APIManager.sendCommand(cmdObj, 105);

			case 106:		// 达人快照-发布			
				return APIManager.sendCommand(cmdObj, 106);

			case 107:		// 达人快照-章节			
				return APIManager.sendCommand(cmdObj, 107);

			case 108:		// 达人快照-文章编辑			
				return APIManager.sendCommand(cmdObj, 108);

			case 109:		// 达人快照-文章删除			
				return APIManager.sendCommand(cmdObj, 109);

			case 110:		// 达人快照-入门指引			
				return APIManager.sendCommand(cmdObj, 110);

			case 111:		// 达人快照-收藏列表			
				return APIManager.sendCommand(cmdObj, 111);

			case 112:		// 达人快照-收藏列表			
				return APIManager.sendCommand(cmdObj, 112);

			case 113:		// 达人快照-个人			
				return APIManager.sendCommand(cmdObj, 113);
				
			case 114:		// 达人快照-登录			
				return APIManager.sendCommand(cmdObj, 114);
				
			case 115:		// 达人快照-注册		
				return APIManager.sendCommand(cmdObj, 115);
				
			case 116:		// 达人快照-找回密码		
				return APIManager.sendCommand(cmdObj, 116);

			case 117:		// 商品详情		
				return APIManager.sendCommand(cmdObj, 117);

			case 118:		// 收件地址列表		
				return APIManager.sendCommand(cmdObj, 118);

			case 119:		// 收藏		
				return APIManager.sendCommand(cmdObj, 119);

			case 120:		// 团队详情		
				return APIManager.sendCommand(cmdObj, 120);

			case 121:		// 心愿单—商品列表		
				return APIManager.sendCommand(cmdObj, 121);

			case 122:		// 心愿单—店铺列表		
				return APIManager.sendCommand(cmdObj, 122);

			case 123:		// 结算-用户添加地址		
				return APIManager.sendCommand(cmdObj, 123);

			case 124:		// 结算-选择默认地址		
				return APIManager.sendCommand(cmdObj, 124);

			case 125:		// 购物车到取货柜商品列表(按柜合并)		
				return APIManager.sendCommand(cmdObj, 125);

			case 126:		// 提交订单		
				return APIManager.sendCommand(cmdObj, 126);

			case 127:		// 达人快照列表		
				return APIManager.sendCommand(cmdObj, 127);

			case 128:		// 同意/拒绝下单后换商品重新下单		
				return APIManager.sendCommand(cmdObj, 128);

			case 129:		// 商家入住		
				return APIManager.sendCommand(cmdObj, 129);
				
			case 130:		// 商家详情	
				return APIManager.sendCommand(cmdObj, 130);
				
			case 131:		// 系统版本feedback	
				return APIManager.sendCommand(cmdObj, 131);
				
			case 132:		// 商品标签	
				return APIManager.sendCommand(cmdObj, 132);
				
			case 133:		// 优惠券列表	
				return APIManager.sendCommand(cmdObj, 133);
				
			case 134:		// 是否收藏店铺	
				return APIManager.sendCommand(cmdObj, 134);
				
			case 135:		// 修改个人详情资料	
				return APIManager.sendCommand(cmdObj, 135);
				
			case 136:		// 预请假
				return APIManager.sendCommand(cmdObj, 136);
	
			case 498:		// 搜索商品提交(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 498);
				
			case 499:		// 提出申请(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 499);
				
			case 500:		// 提出申请(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 500);

			case 502:		// 商家的商品列表(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 502);
				
			case 503:		// 错误报告(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 503);
			case 504:		// 系统配置(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 504);
				
			case 505:		// 补交身份证(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 505);
				
			case 506:		// 用户通信录(先不用)	
				return APIManager.sendCommand(cmdObj, 506);
				
			case 507:		// 用修改用户数据(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 507);
				
			case 508:		// 修改达人数据修改(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 508);
				
			case 509:		// 商品向导列表(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 509);
				
			case 510:		// 提交喜好(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 510);

			case 514:		// 邀请好友(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 514);

			case 515:		// 邀请好友的领取(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 515);

			case 516:		// 佣金的发布(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 516);
			
			case 517:		// 佣金的领取(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 517);
				
			case 518:		// 最匹配分成(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 518);

			case 519:		// 所有类型的分成(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 519);
				
			case 520:		// 是否授权(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 520);
				
			case 521:		// app内部token更新(用/还未用到)		
				return APIManager.sendCommand(cmdObj, 521);
				
			case 522:		// 推送IDToken更新	
				return APIManager.sendCommand(cmdObj, 522);
				
			case 523:		// 取消关注	
				return APIManager.sendCommand(cmdObj, 523);
			case 524:		// 会员详情
				return APIManager.sendCommand(cmdObj, 524);
			case 525:		// 商品详情图 
				return APIManager.sendCommand(cmdObj, 525);
			case 526:		// 我的优惠券 
				return APIManager.sendCommand(cmdObj, 526);	
			case 527:		// 删除收货地址 
				return APIManager.sendCommand(cmdObj, 527);	
			case 528:		// 房主来访 
				return APIManager.sendCommand(cmdObj, 528);
			case 529:		// 已地址申请取货 
				return APIManager.sendCommand(cmdObj, 529);
			case 530:		// 修改收货地址 
				return APIManager.sendCommand(cmdObj, 530);
			case 531:		// 团队中取消关注
				return APIManager.sendCommand(cmdObj, 531);
			case 532:		// 我家所有优惠券
				return APIManager.sendCommand(cmdObj, 532);
			case 533:		// 取消订单 
				return APIManager.sendCommand(cmdObj, 533);
			case 534:		// 确认收货
				return APIManager.sendCommand(cmdObj, 534);
			case 535:		// 会员详情图删除
				return APIManager.sendCommand(cmdObj, 535);
			case 536:		// 会员详情图添加
				return APIManager.sendCommand(cmdObj, 536);
			case 537:		// 会员详情图添加
				return APIManager.sendCommand(cmdObj, 537);
			case 538:		// 商家详情内商品列表
				return APIManager.sendCommand(cmdObj, 538);
			case 539:		// 评价列表 
				return APIManager.sendCommand(cmdObj, 539);
			case 540:		// 申请矩形ID
				return APIManager.sendCommand(cmdObj, 540);
			case 541:		// 是否可以修改快照信息 
				return APIManager.sendCommand(cmdObj, 541);
			case 542:		// 商家订单列表
				return APIManager.sendCommand(cmdObj, 542);
			case 543:		// 我发起的团购列表
				return APIManager.sendCommand(cmdObj, 543);
			case 544:		// 我参与的团购列表
				return APIManager.sendCommand(cmdObj, 544);
			case 545:		// 团购外的团队团购列表
				return APIManager.sendCommand(cmdObj, 545);
			case 546:		// 团购内细节列表
				return APIManager.sendCommand(cmdObj, 546);
			case 547:		// 团购发起
				return APIManager.sendCommand(cmdObj, 547);
			case 548:		// 团购结单并且发货
				return APIManager.sendCommand(cmdObj, 548);
			case 549:		// 我快照的团购列表		
				return APIManager.sendCommand(cmdObj, 549);
			case 550:		// 取消点击
				return APIManager.sendCommand(cmdObj, 550);
			case 554:
				return APIManager.sendCommand(cmdObj, 554);
			case 556:		// 查看我二维码地址邮箱等信息
				return APIManager.sendCommand(cmdObj, 556);
			case 557:		// 品牌列表
				return APIManager.sendCommand(cmdObj, 557);
			case 559://圈子置顶
				return APIManager.sendCommand(cmdObj, 559);
			case 560://圈子评论
				return APIManager.sendCommand(cmdObj, 560);
			case 561://舆情配置
				return APIManager.sendCommand(cmdObj, 561);
			case 562:// 圈子评论置顶
				return APIManager.sendCommand(cmdObj, 562);
			case 563:// 我的推荐列表
				return APIManager.sendCommand(cmdObj, 563);
			case 564:// get user info 
				return APIManager.sendCommand(cmdObj, 564);
			case 565:// get ump fans info
				return APIManager.sendCommand(cmdObj, 565);
			case 566:// withdraw money
				return APIManager.sendCommand(cmdObj, 566);
			case 567:// get withdraw config
				return APIManager.sendCommand(cmdObj, 567);
			case 568:// get add bank withdraw config
				return APIManager.sendCommand(cmdObj, 568);
			case 569:// get weixin config
				return APIManager.sendCommand(cmdObj, 569);
			case 570:// add balance
				return APIManager.sendCommand(cmdObj, 570);
			case 571:// bind mobile
				return APIManager.sendCommand(cmdObj, 571);				
			case 572:// get uat by mobile
				return APIManager.sendCommand(cmdObj, 572);
			case 573:// get uat send qrcode
				return APIManager.sendCommand(cmdObj, 573);
			case 574:// get uat request qrcode
				return APIManager.sendCommand(cmdObj, 574);
			case 575:
				return APIManager.sendCommand(cmdObj, 575);
			case 576:
				return APIManager.sendCommand(cmdObj, 576);
			case 577:
				return APIManager.sendCommand(cmdObj, 577);
			case 700:// 头脑风暴-列表
				return APIManager.sendCommand(cmdObj, 700);
			case 701://头脑风暴-聊天
				return APIManager.sendCommand(cmdObj, 701);
			case 702://头脑风暴-头脑风暴成员
				return APIManager.sendCommand(cmdObj, 702);
			case 703:// 头脑风暴-修改头脑风暴数据
				return APIManager.sendCommand(cmdObj, 703);
			case 704://头脑风暴-忽略
				return APIManager.sendCommand(cmdObj, 704);
			case 705://头脑风暴-发送商品
				return APIManager.sendCommand(cmdObj, 705);
			case 706:// 头脑风暴-删除头脑风暴
				return APIManager.sendCommand(cmdObj, 706);
			case 800:// 省市详情
				return APIManager.sendCommand(cmdObj, 800);
			case 1000:// 会长数据接口
				return APIManager.sendCommand(cmdObj, 1000);
			case 1001:// 会长数据接口
				return APIManager.sendCommand(cmdObj, 1001);
			default:
				break;
			}
		} catch (MalformedURLException e) {

			// MalformedURLException extends IOException, so this clause must come before the
			// IOException one for code 100 to be reachable; Java rejects the reverse order.
			return new API_Result("100", "请求地址错误");
	    } catch (IOException e) {

	    	// Any other I/O failure thrown while sending maps to code 101.
	    	return new API_Result("101", "网络连接错误");
	    } catch (JSONException e) {

	    	// A JSONException thrown by sendCommand maps to code 102 rather than reaching the
	    	// caller.
	    	return new API_Result("102", "网络连接失败！");
	    }

		// Only the default branch gets here, since every case returns.
		return new API_Result("103", "其他错误");
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		try{
			// The static UI flags are read again here rather than remembered from onPreExecute, so
			// whether the dialog is dismissed depends on their values when the task finishes.
			if(allowedShowDialog && !R_CommonUtils.isEmpty(progressMsg) && ( ZDMBaseActivity.OBJ_COUNT > 0 || PushService.IS_UI_RUNNING ))
			{
				// progressDialog is null when no dialog was created; isShowing avoids dismissing
				// one that is already closed.
				if(progressDialog != null && progressDialog.isShowing())
				{
					try {
						progressDialog.dismiss();	
					} catch (Exception e) {
						e.printStackTrace();
					}	
	            }
				
			}
		}catch(Exception e)
		{
			
			e.printStackTrace();
		}
			
	    // doInBackground returns null only when APIManager.sendCommand does, because every other
	    // path builds an API_Result; any non-null result is cast to API_Result before its
	    // isSuccess is read.
	    if (result == null) {
	    	Log.i("AAA", "request null");
	    	callback.onResultNull(); 
	    	
	    }
        else if(((API_Result) result).isSuccess())
        {
        	// The successful result is passed on as the same object doInBackground returned.
        	callback.onResult(result);
        	Log.i("AAA", "request success");
        }else
        {
        	Log.i("AAA", "request fail");
        	// Every result whose isSuccess is false comes here, whether it came from the server or
        	// was built locally with codes 100 to 103 or 107.
        	callback.onException((API_Result) result);
    	}
	}
}
