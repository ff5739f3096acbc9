/*
 * Turns pushed JSON chat messages into ChatMsgEntity objects, fetches their image or voice
 * content, stores them, and raises a notification or broadcast. MessageBack starts a
 * DownLoadChecker. Its doInBackground calls parseMsg, drops repeats and the user's own messages,
 * and downloads media for types 2 and 3. Its onPostExecute then saves the entity, decides whether
 * the message belongs to the open chat screen, and notifies or cancels notifications.
 * UNREAD_MSG_COUNT, NOTIFICATION_SOUND_PLAY, lastID and the notification manager are static state
 * shared by every task.
 */
package com.ralviren.app.client.net.redis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.activities.ChatDetails;
import com.ralviren.app.client.ui.activities.HotRecommend;
import com.ralviren.app.client.ui.activities.InvateMsg;
import com.ralviren.app.client.ui.activities.SystemMsg;
import com.ralviren.app.client.ui.activities.WelcomeNew;
import com.ralviren.app.client.utils.AmrFile;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBackClass {
	/**
	 * Action of the broadcast sent when a parsed entity has NEED_SHOW set; the entity travels
	 * under the extra key "msg".
	 */
	public static final String ACTION_ON_MSG_RECEIVED = "com.hyhu.zdm.msg.received";
	private static NotificationManager nm;
	public static int UNREAD_MSG_COUNT = 0;
	/**
	 * Time in milliseconds of the last notification that played a sound, or -1 before the first
	 * one; it limits sound to once per 3000 ms.
	 */
	private static long NOTIFICATION_SOUND_PLAY = -1;
	private static String lastID = "";

	/**
	 * Returns null for a message to be ignored: the same _id as the previous accepted one, type
	 * 0x0102, or a _sid equal to queitCircle_id. A missing required key such as _t, _id, _tp,
	 * _sid, _m or nickname raises JSONException.
	 */
	public static ChatMsgEntity parseMsg(String msg, Context context) throws JSONException {
	    Log.i("PushService", "MSG_RECEIVED ---->" + msg);
	    ChatMsgEntity chatMessage = new ChatMsgEntity();
	    JSONObject jsonObject = new JSONObject(msg);
	    chatMessage._t = jsonObject.getLong("_t");
	    Log.i("AAA", "chatMessage._t = "+chatMessage._t);
	    chatMessage._id = jsonObject.getString("_id");
	    Log.i("AAA", "chatMessage._id = "+chatMessage._id);
	    // Only the immediately preceding id is kept, so ids A, A, B drop the second A, but A, B, A
	    // accepts all three.
	    if (lastID.equals(chatMessage._id))
	        return null;
	    else
	        lastID = chatMessage._id;
	    chatMessage.belongAccount = UserCache.getUid();
	    Log.i("AAA", "chatMessage.belongAccount = "+chatMessage.belongAccount);
	    // lastID is already updated at this point, so a message dropped below still counts as the
	    // last seen id.
	    chatMessage._tp = jsonObject.getInt("_tp");
	    if (chatMessage._tp == 0x0102)
	        return null;
	    Log.i("AAA", "chatMessage._tp = "+chatMessage._tp);
	    if (jsonObject.has("uid"))
	        chatMessage.from_uid = jsonObject.getString("uid");
	    Log.i("AAA", "chatMessage.from_uid = "+chatMessage.from_uid);
	    if (jsonObject.has("lazy")) {
	        chatMessage.lazy = jsonObject.getString("lazy");
	    }
	    Log.i("AAA", "chatMessage.lazy = "+chatMessage.lazy);
	    // Sender ids 4, 2 and 3 rewrite the type to 144, 5 and 0x91 (145), overriding the _tp from
	    // the JSON.
	    if (chatMessage.from_uid.equals("4")) {
	        chatMessage._tp = 144;
	        chatMessage.uid = ("4");
	    }
	    if (chatMessage.from_uid.equals("2")) {
	        chatMessage._tp = 5;
	        chatMessage.uid = ("2");
	        Log.i("AAA", "received game news _tp = " + chatMessage._tp);
	    }
	    if (chatMessage.from_uid.equals("3")) {
	        chatMessage._tp = 0x91;
	        chatMessage.uid = ("3");
	    }
	    chatMessage.uid = (jsonObject.getString("uid"));
	    Log.i("AAA", "chatMessage.uid = "+chatMessage.uid);
	    chatMessage.sid = jsonObject.getString("_sid");
	    Log.i("AAA", "chatMessage.sid = "+chatMessage.sid);
	    if (chatMessage.sid.equals(queitCircle_id))
	        return null;
	    chatMessage._m = jsonObject.getString("_m");
	    Log.i("AAA", "chatMessage._m = "+chatMessage._m);
	    chatMessage.nickname = jsonObject.getString("nickname");
	    Log.i("AAA", "chatMessage.nickname = "+chatMessage.nickname);
	    chatMessage.isReaded = false;
	    // Only a non-empty _m marks the entity as an incoming message and runs explainMSG;
	    // otherwise the entity is returned with just the raw fields.
	    if (!R_CommonUtils.isEmpty(chatMessage._m)) {
	        chatMessage.isComMsg = true;
	        Log.i("CCC", "chatMessage.time = " + System.currentTimeMillis());
	        chatMessage.explainMSG();
	    }
	    return chatMessage;
	}

	/**
	 * Parsing, download and storage all happen in the DownLoadChecker started here, so this
	 * returns before the message is processed.
	 */
	public static void MessageBack(String message, Context context, PushService pushService, String Key) {
	    new DownLoadChecker(message, context).execute();
	}

	static class DownLoadChecker extends AsyncTask<String, String, String> {
	    
	    private ChatMsgEntity entity;
	    private String msg;
	    private Context context;
	    /**
	     * Set on each early return from doInBackground; onPostExecute does nothing when it is true
	     * and ignores the returned string.
	     */
	    private boolean skip = false;

	    public DownLoadChecker(ChatMsgEntity entity, Context context) {
	        this.entity = entity;
	        this.context = context;
	    }

	    /**
	     * Constructor used by MessageBack; entity is filled in later from parseMsg.
	     */
	    public DownLoadChecker(String message, Context context) {
	    	this.msg = message;
	    	this.context = context;
	    }
	    
	    @Override
	    protected String doInBackground(String... params) {
	        Log.i("AAA", "start check msg type" );
	        try {
	        	ChatMsgEntity chatMessage = MessageBackClass.parseMsg(msg, context);
                // if empty return directly
                if (chatMessage == null) {
                    Log.i("AAA", "chatMessage == null" );
                    skip = true;
                    return "";
                }
                entity=chatMessage;
                // Messages whose uid equals the current user are dropped unless their type is
                // 0x0106, 6, 513 or 514; for example, a _tp 6 message from yourself still goes
                // through.
                if (chatMessage != null && chatMessage.uid.equals(UserCache.getUid()) && (chatMessage._tp != 0x0106) && (chatMessage._tp != 6) && (chatMessage._tp != 513) && (chatMessage._tp != 514)) {
                    Log.i("AAA", "msg uid == my uid " );
                    skip = true;
                    return "";
                }
			} catch (JSONException e1) {
				skip = true;
				e1.printStackTrace();
				return "";
			}
	        
	        // Type 1 needs no download, and types 2 and 3 fetch a file named by entity.content;
	        // any other type falls through with no download. All of these reach onPostExecute with
	        // skip false.
	        switch (entity.msgType) {
	        case 1:
	            return "";
	        case 2:
	        case 3:
	            try {
	                File dir = new File(APPSettings.IMG_PATH);
	                if (!dir.exists())
	                    dir.mkdirs();
	                // The server id held in content is passed as fid, with the user's authCode
	                // appended.
	                URL url = new URL(UrlPool.BASE_URL + "&method=uploader.getImage&fid="+entity.content+"&authCode="+UserCache.getAuthCode());
	                File gargetFile = null;

	                // Voice is saved as content + ".amr" and an image as "I" + content + ".jpg",
	                // so content 42 gives 42.amr or I42.jpg. content is then replaced by a display
	                // label, so lists show a placeholder instead of the id.
	                if (entity.msgType == 3) {
	                    gargetFile = new File(dir, entity.content + ".amr");
	                    entity.content = "[语音]";
	                }
	                // IMG
	                if (entity.msgType == 2) {
	                    gargetFile = new File(dir, "I" + entity.content + ".jpg");
	                    entity.content = "[图片]";
	                }
	                // isInsideDir rejects a name whose canonical path leaves IMG_PATH, for example
	                // content holding "../x"; the IOException is caught below.
	                if (gargetFile != null && !isInsideDir(dir, gargetFile))
	                    throw new IOException("Invalid file name: " + gargetFile.getName());
	                gargetFile.createNewFile();
	                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                conn.setDoInput(true);
	                conn.connect();
	                InputStream is = conn.getInputStream();
	                if (is != null)
	                    if (gargetFile != null) {
	                        // Copies in 1024-byte chunks until read returns -1; path and, for
	                        // audio, voiceLen are set only after the whole body is written.
	                        byte[] buffer = new byte[1024];
	                        int len = 0;
	                        FileOutputStream outputStream = new FileOutputStream(gargetFile);
	                        while ((len = is.read(buffer)) != -1) {
	                            outputStream.write(buffer, 0, len);
	                        }
	                        outputStream.flush();
	                        is.close();
	                        outputStream.close();
	                        entity.path = gargetFile.getAbsolutePath();
	                        if (entity.msgType == 3)
	                            entity.voiceLen = AmrFile.getVoiceLengthByString(gargetFile.getAbsolutePath());
	                    }
	            } catch (MalformedURLException e) {
	                // On a failure the entity still goes on to onPostExecute with its placeholder
	                // content but no path.
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            break;
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);;
	        if (!skip) {
	        	// The entity's NEED_SAVE, NEED_NOTICE and NEED_SHOW flags separately decide
	        	// saving, notifying and broadcasting.
	        	if(entity.NEED_SAVE){
	        		DBManager.getInstance().saveChat(entity);
	        		Log.i("AAA", "has----> saved");
	 	       }
		        if (PushService.IS_UI_RUNNING)
		            UNREAD_MSG_COUNT = 0;
		        
		        Log.i("AAA", "ChatDetails.IS_IN_CHATDETAILS="+ChatDetails.IS_IN_CHATDETAILS);
		        Log.i("AAA", "entity.chatItemID="+entity.chatItemID);
		        Log.i("AAA", "SystemMsg.IS_IN_SYSTEMMSG="+SystemMsg.IS_IN_SYSTEMMSG);
		        Log.i("AAA", "InvateMsg.IS_IN_INVATEMSG="+InvateMsg.IS_IN_INVATEMSG);
		        Log.i("AAA", "HotRecommend.IS_IN_HOTRECOOMEND="+HotRecommend.IS_IN_HOTRECOOMEND);
		        
		            // While a chat screen is open, IS_UI_RUNNING is recomputed. For item ids
		            // starting with "usr", the open chat's toID is matched against the sender,
		            // otherwise against the recipient, and the item ids must match too.
		            if (ChatDetails.CHAT_ITEM != null && ChatDetails.IS_IN_CHATDETAILS){
		                Log.i("AAA", "ChatDetails.CHAT_ITEM.itemID="+ChatDetails.CHAT_ITEM.itemID+",entity.chatItemID="+entity.chatItemID);
		                Log.i("AAA", "ChatDetails.CHAT_ITEM.toID="+ChatDetails.CHAT_ITEM.toID+",entity.to_uid="+entity.to_uid+",entity.from_uid="+entity.from_uid);
		                if(ChatDetails.CHAT_ITEM.itemID.startsWith("usr")){
			                if ((ChatDetails.CHAT_ITEM.itemID.equals(entity.chatItemID))&&ChatDetails.CHAT_ITEM.toID.equals(entity.from_uid)){
			                	PushService.IS_UI_RUNNING = true;
			                	}
			                    else{
			                    	PushService.IS_UI_RUNNING = false;
			                    	}
		                }else{
			                if ((ChatDetails.CHAT_ITEM.itemID.equals(entity.chatItemID))&&ChatDetails.CHAT_ITEM.toID.equals(entity.to_uid)){
			                	PushService.IS_UI_RUNNING = true;
			                	}
			                    else{
			                    	PushService.IS_UI_RUNNING = false;
			                    	}
		                }
		            }
		     
		        Log.i("AAA", "PushService.IS_UI_RUNNING="+PushService.IS_UI_RUNNING);
		        // A notification is posted only when the message's chat is not on screen,
		        // receiving is enabled for its chat item for this user, and NEED_NOTICE is set;
		        // otherwise all of the app's notifications are cleared.
		        if(!PushService.IS_UI_RUNNING&&DBManager.getInstance().isSetMsgReceive(entity.chatItemID, UserCache.getUid())&&entity.NEED_NOTICE){
		        	
		        	nm = (NotificationManager) UPL_Application.context.getSystemService(Context.NOTIFICATION_SERVICE);
		            Notification n = new Notification();
		            n.flags = Notification.FLAG_AUTO_CANCEL;
		            n.icon = R.drawable.icon;
		            // With UNREAD_MSG_COUNT at 0 the ticker reports one new message; at 2 it
		            // reports 3 unread.
		            if (UNREAD_MSG_COUNT >= 1) {
		                n.tickerText = "您有" + (UNREAD_MSG_COUNT + 1) + "条未读消息";
		            }
		            if (UNREAD_MSG_COUNT == 0)
		                n.tickerText = "您有1条新消息";
		            // For example, a sound at 10000 ms suppresses sound for a message at 12000
		            // (gap 2000) but not for one at 13500 (gap 3500).
		            if (NOTIFICATION_SOUND_PLAY < 0 || System.currentTimeMillis() - NOTIFICATION_SOUND_PLAY > 3000) {
		                n.defaults = Notification.DEFAULT_SOUND;
		                NOTIFICATION_SOUND_PLAY = System.currentTimeMillis();
		            }
		            Intent intent = new Intent();
		            intent.setClass(UPL_Application.context, WelcomeNew.class);
		            PendingIntent contentIntent = PendingIntent.getActivity(UPL_Application.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		            n.contentIntent = contentIntent;
		            // Every notification uses the same id, so each one replaces the previous one
		            // instead of stacking.
		            nm.notify(R.string.app_name, n);
		        }else{
		        	if(nm!=null)
		        		nm.cancelAll();
		        	else{
		        		 nm = (NotificationManager) UPL_Application.context.getSystemService(Context.NOTIFICATION_SERVICE);
				         nm.cancelAll();
		        	}
		        		
		        }
		       
		        if (entity.NEED_SHOW) {
		            Intent intent = new Intent(ACTION_ON_MSG_RECEIVED);
		            intent.putExtra("msg", entity);
		            UPL_Application.context.sendBroadcast(intent);
		            Log.i("AAA", "sendBroadcast");
		        }
	        }
	        
	        
	    }
	}
	
	/**
	 * parseMsg drops messages whose _sid equals this value.
	 */
	public static String queitCircle_id = "-2";

	/**
	 * Canonical paths resolve ".." and links, and the trailing separator keeps a sibling such as
	 * img2 from matching base img. For example, base /data/img/ accepts /data/img/I5.jpg but
	 * rejects /data/img2/x.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
}
