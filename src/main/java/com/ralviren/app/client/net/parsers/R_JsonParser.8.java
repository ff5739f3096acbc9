package com.ralviren.app.client.net.parsers;
import com.ralviren.app.client.beans.CoachCar;
import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.net.respons.AddBlackByNickName_Result;
import com.ralviren.app.client.net.respons.GetCoachList_Result;
import com.ralviren.app.client.net.respons.GetCommentListByShareId_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R_JsonParser {

	private static AddBlackByNickName_Result addBlackByNickName(String src) throws UnsupportedEncodingException, JSONException{
		AddBlackByNickName_Result result;
		if (src == null) {
			result = null;
		}else{
			result = new AddBlackByNickName_Result();
			result.userInfo = new Friend();
			JSONObject parentObj = new JSONObject(src);
			if (parentObj.has("msgCode")&&parentObj.has("message")) {
				result.statusCode = parentObj.getString("msgCode");
				result.statusDesc = parentObj.getString("message");
			}else{
				JSONObject userinfo = parentObj.getJSONObject("userinfo");
				if (userinfo.has("uid")&&!userinfo.isNull("uid")) {
					result.userInfo.uid = userinfo.getString("uid");
				}
			}
		}
		return result;
	}
	
	private static GetCommentListByShareId_Result getCommentListByShareid(String src) throws UnsupportedEncodingException, JSONException{
		GetCommentListByShareId_Result result;
		if (src == null) {
			result = null;
		}else{
			JSONObject parentObj = new JSONObject(src);
			result = new GetCommentListByShareId_Result();
			if (parentObj.has("msgCode")) {
				result.statusCode = parentObj.getString("msgCode");
				result.statusDesc = parentObj.getString("message");
			}else{
				JSONArray commentArr = parentObj.getJSONArray("list");
				result.comments = new ArrayList<Comment>();
				for (int i = 0; i < commentArr.length(); i++) {
					Comment comment = new Comment();
					JSONObject commentObject = commentArr.getJSONObject(i);
					if (commentObject.has("comment_id")&&!commentObject.isNull("comment_id")) {
						comment.comment_id = commentObject.getString("comment_id");
					}
					if (commentObject.has("content")&&!commentObject.isNull("content")) {
						comment.content = commentObject.getString("content");
					}
					if (commentObject.has("share_id")&&!commentObject.isNull("share_id")) {
						comment.share_id = commentObject.getString("share_id");
					}
					if (commentObject.has("from_uid")&&!commentObject.isNull("from_uid")) {
						comment.from_uid = commentObject.getString("from_uid");
					}
					if (commentObject.has("from_user")&&!commentObject.isNull("from_user")) {
						comment.from_user = commentObject.getString("from_user");
					}
					if (commentObject.has("to_uid")&&!commentObject.isNull("to_uid")) {
						comment.to_uid = commentObject.getString("to_uid");
					}
					if (commentObject.has("to_user")&&!commentObject.isNull("to_user")) {
						comment.to_user = commentObject.getString("to_user");
					}
					if (commentObject.has("comment_time")&&!commentObject.isNull("comment_time")) {
						comment.comment_time = commentObject.getLong("comment_time");
					}
					if (commentObject.has("from_avatar")&&!commentObject.isNull("from_avatar")) {
						comment.from_avater = commentObject.getString("from_avatar");
					}
					if (commentObject.has("reply_id")&&!commentObject.isNull("reply_id")) {
						comment.reply_id = commentObject.getString("reply_id");
					}
					result.comments.add(comment);
				}
				
				//分享评论总数
				if (parentObj.has("total")&&!parentObj.isNull("total")) {
					result.total = parentObj.getString("total");
				}
			}
		}
		
		return result;
	}
	
	
	private static GetShareListByUserId_Result getShareOneByShareID(String src) throws JSONException, UnsupportedEncodingException{
		GetShareListByUserId_Result result;
		if (src == null) {
			result = null;
		}else{
			JSONArray jsonArray=new JSONArray(src);
			result = new GetShareListByUserId_Result();
			ShareEntity entity;
			entity=new ShareEntity();
			//设置分享 id
			for(int i=0;i<jsonArray.length();i++){
				
				if (jsonArray.getJSONObject(i).has("share_id")&& !jsonArray.getJSONObject(i).isNull("share_id")) {
					entity.share_id = jsonArray.getJSONObject(i).getString("share_id");
				}

				//设置用户id
				if (jsonArray.getJSONObject(i).has("uid")&& !jsonArray.getJSONObject(i).isNull("uid")) {
					entity.uid = jsonArray.getJSONObject(i).getString("uid");
				}

				//设置用户昵称
				if (jsonArray.getJSONObject(i).has("nickname")&& !jsonArray.getJSONObject(i).isNull("nickname")) {
					entity.nickname = jsonArray.getJSONObject(i).getString("nickname");
				}

				//设置用户头像
				if (jsonArray.getJSONObject(i).has("avatar")&& !jsonArray.getJSONObject(i).isNull("avatar")) {
					entity.avatar = jsonArray.getJSONObject(i).getString("avatar");
				}

				//设置分享内容
				if (jsonArray.getJSONObject(i).has("content")&& !jsonArray.getJSONObject(i).isNull("content")) {
					entity.content = jsonArray.getJSONObject(i).getString("content");
				}

				//设置是否赞过
				if (jsonArray.getJSONObject(i).has("liked")&& !jsonArray.getJSONObject(i).isNull("liked")) {
					entity.liked = jsonArray.getJSONObject(i).getBoolean("liked");
				}

				//设置评论总数
				if (jsonArray.getJSONObject(i).has("comment_total")&& !jsonArray.getJSONObject(i).isNull("comment_total")) {
					entity.comment_total = jsonArray.getJSONObject(i).getString("comment_total");
				}

				//设置赞过的人
				if (jsonArray.getJSONObject(i).has("like_users")&& !jsonArray.getJSONObject(i).isNull("like_users")) {
					JSONArray listLikeObj = jsonArray.getJSONObject(i).getJSONArray("like_users");
					if (listLikeObj!=null && listLikeObj.length()>0) {
						entity.like_users = new ArrayList<Comment>();

						for (int j = 0; j < listLikeObj.length(); j++) {
							Comment entityComment = new Comment();


							JSONObject gameObj=listLikeObj.getJSONObject(j);


							//设置点赞人的ID
							if (gameObj.has("uid")&& !gameObj.isNull("uid")) {
								entityComment.likeuid = gameObj.getString("uid");
							}


							//设置点赞人的昵称
							if (gameObj.has("nickname")&& !gameObj.isNull("nickname")) {
								entityComment.likenickname = gameObj.getString("nickname");
							}

							entity.like_users.add(entityComment);
						}
					}
				}

				if (jsonArray.getJSONObject(i).has("comments")&& !jsonArray.getJSONObject(i).isNull("comments")) {
					JSONArray listObj = jsonArray.getJSONObject(i).getJSONArray("comments");
					if (listObj!=null && listObj.length()>0) {
						entity.comments = new ArrayList<Comment>();

						for (int j = 0; j < listObj.length(); j++) {
							Comment entityComment = new Comment();


							JSONObject gameObj=listObj.getJSONObject(j);

							//设置评论的comment_id
							if (gameObj.has("comment_id")&& !gameObj.isNull("comment_id")) {
								entityComment.comment_id = gameObj.getString("comment_id");
							}

							//设置评论的content
							if (gameObj.has("content")&& !gameObj.isNull("content")) {
								entityComment.content = gameObj.getString("content");
							}

							//设置评论的uid
							if (gameObj.has("uid")&& !gameObj.isNull("uid")) {
								entityComment.from_uid = gameObj.getString("uid");
							}


							//设置to_user_nickname
							if (gameObj.has("to_user_nickname")&& !gameObj.isNull("to_user_nickname")) {
								entityComment.to_user = gameObj.getString("to_user_nickname");
							}

							//设置评论的to_uid
							if (gameObj.has("to_uid")&& !gameObj.isNull("to_uid")) {
								entityComment.to_uid = gameObj.getString("to_uid");
							}

							//设置评论的share_id
							if (gameObj.has("share_id")&& !gameObj.isNull("share_id")) {
								entityComment.share_id = gameObj.getString("share_id");
							}

							//设置评论的reply_id
							if (gameObj.has("reply_id")&& !gameObj.isNull("reply_id")) {
								entityComment.reply_id = gameObj.getString("reply_id");
							}

							//设置评论的user_nickname
							if (gameObj.has("user_nickname")&& !gameObj.isNull("user_nickname")) {
								entityComment.from_user = gameObj.getString("user_nickname");
							}


							entity.comments.add(entityComment);
						}
					}
				}



				//设置平台返回的对象
				result.shareEntitie=entity;

			}

		}
		return result;
	}
	
	
	private static GetCoachList_Result getNearByCoaches(String src) throws UnsupportedEncodingException, JSONException{
		GetCoachList_Result result;
		if (src == null) {
			result = null;
		}else{
			JSONObject parentObj = new JSONObject(src);
			result = new GetCoachList_Result();
			if (parentObj.has("msgCode")) {
				result.statusCode = parentObj.getString("msgCode");
				result.statusDesc = parentObj.getString("message");
			}else{
				JSONArray coachArr = parentObj.getJSONArray("list");
				result.coachCarArrayList = new ArrayList<CoachCar>();
				for (int i = 0; i < coachArr.length(); i++) {
					CoachCar coachCar = new CoachCar();
					JSONObject coachObject = coachArr.getJSONObject(i);
					if (coachObject.has("id")&&!coachObject.isNull("id")) {
						coachCar.setId(coachObject.getInt("id"));
					}
					if (coachObject.has("user_id")&&!coachObject.isNull("user_id")) {
						coachCar.setUser_id(coachObject.getInt("user_id"));
					}
					if (coachObject.has("avg_score")&&!coachObject.isNull("avg_score")) {
						coachCar.setScore(coachObject.getDouble("avg_score"));
					}
					if (coachObject.has("comment_count")&&!coachObject.isNull("comment_count")) {
						coachCar.setTotalComments(coachObject.getInt("comment_count"));
					}
					if (coachObject.has("price")&&!coachObject.isNull("price")) {
						coachCar.setPrice(coachObject.getDouble("price"));
					}
					if (coachObject.has("user_photo")&&!coachObject.isNull("user_photo")) {
						coachCar.setUser_photo(coachObject.getString("user_photo"));
					}
					if (coachObject.has("nickname")&&!coachObject.isNull("nickname")) {
						coachCar.setUserNickName(coachObject.getString("nickname"));
					}
					if (coachObject.has("sex")&&!coachObject.isNull("sex")) {
						coachCar.setSex(coachObject.getInt("sex"));
					}
					if (coachObject.has("brand_id")&&!coachObject.isNull("brand_id")) {
						coachCar.setBrand_id(coachObject.getInt("brand_id"));
					}
					if (coachObject.has("brand_name")&&!coachObject.isNull("brand_name")) {
						coachCar.setBrandName(coachObject.getString("brand_name"));
					}
					if (coachObject.has("name")&&!coachObject.isNull("name")) {
						coachCar.setRealName(coachObject.getString("name"));
					}
					if (coachObject.has("model_number")&&!coachObject.isNull("model_number")) {
						coachCar.setModel_number(coachObject.getString("model_number"));
					}
					if (coachObject.has("emission")&&!coachObject.isNull("emission")) {
						coachCar.setEmission(coachObject.getString("emission"));
					}
					if (coachObject.has("gears")&&!coachObject.isNull("gears")) {
						coachCar.setGears(coachObject.getInt("gears"));
					}
					if (coachObject.has("license_number")&&!coachObject.isNull("license_number")) {
						coachCar.setLicense_number(coachObject.getString("license_number"));
					}
					if (coachObject.has("car_number")&&!coachObject.isNull("car_number")) {
						coachCar.setCar_number(coachObject.getString("car_number"));
					}
					if (coachObject.has("province")&&!coachObject.isNull("province")) {
						coachCar.setProvince(coachObject.getString("province"));
					}
					if (coachObject.has("city")&&!coachObject.isNull("city")) {
						coachCar.setCity(coachObject.getString("city"));
					}
					if (coachObject.has("district")&&!coachObject.isNull("district")) {
						coachCar.setDistrict(coachObject.getString("district"));
					}
					if (coachObject.has("address")&&!coachObject.isNull("address")) {
						coachCar.setAddress(coachObject.getString("address"));
					}
					if (coachObject.has("description")&&!coachObject.isNull("description")) {
						coachCar.setDescription(coachObject.getString("description"));
					}
					if (coachObject.has("latitude")&&!coachObject.isNull("latitude")) {
						coachCar.setLatitude(coachObject.getDouble("latitude"));
					}
					if (coachObject.has("longitude")&&!coachObject.isNull("longitude")) {
						coachCar.setLongitude(coachObject.getDouble("longitude"));
					}
					if (coachObject.has("car_status")&&!coachObject.isNull("car_status")) {
						coachCar.setStatus(coachObject.getInt("car_status"));
					}
					if (coachObject.has("car_id")&&!coachObject.isNull("car_id")) {
						coachCar.setCarId(coachObject.getInt("car_id"));
					}
					result.coachCarArrayList.add(coachCar);
				}
				
				//教练总数
				if (parentObj.has("total")&&!parentObj.isNull("total")) {
					result.total = parentObj.getString("total");
				}
			}
		}
		
		return result;
	}
}
