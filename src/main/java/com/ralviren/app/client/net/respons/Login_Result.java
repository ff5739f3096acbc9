/*
 * Status response carrying the logged-in user's full profile: identity, three avatar sizes, split
 * birth date, contact and location strings, flags, settings, ban and stop records, and lists of
 * communes, games, circles and blacklisted members. Most strings default empty, but userTitle,
 * balance and jsonString have no initializer and start null, as do the Banned, StopAccount and
 * UserSettings fields.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Banned;
import com.ralviren.app.client.beans.BlackListMember;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.StopAccount;
import com.ralviren.app.client.beans.UserSettings;

import java.util.ArrayList;

public class Login_Result extends API_Result {

    public String userTitle;
    /**
     * balance is held as a String, not a number, and starts null.
     */
    public String balance;
    
    public String _id = "";
    public String uid = "";
    public String nickname = "";
    public String name = "";
    public String username = "";
    public String avatar_small = "";
    public String avatar_middle = "";
    public String avatar_big = "";
    public String userPhoto = "";
    public boolean isCoach = false;
    public String avatar = "";
    public String sex = "";
    public Banned bannedMsg = null;
    public StopAccount stopUsermenber = null;
    /**
     * Starts as an empty list, unlike games and blacks, so iterating it needs no null check unless
     * it is reassigned.
     */
    public ArrayList<Commune> communeinfos = new ArrayList<Commune>();
    public String birthyear = "";
    public String birthmonth = "";
    public String birthday = "";
    public String signContent = "";
    public String pubContent = "";
    public String checkSignContent = "";
    public String marry = "";
    public String qq = "";
    public String credit = "";
    public String bindphone = "";
    public String my_phone = "";
    public String email = "";
    public String emailcheck = "";
    public ArrayList<Game> games = null;
    public String resideprovince = "";
    public String residecity = "";
    public String job = "";
    public boolean isCoachCertified = false;
    public ArrayList<Circle> circles = new ArrayList<Circle>();
    public String regdate = "";
    /**
     * Both logintime and cache_time start at -1 until a response fills them.
     */
    public long logintime = -1;
    public long cache_time = -1;
    public String expires = "";
    public String last_chat_time = "";
    public UserSettings settings = null;
    public String is_pubaccount = "";
    public String authCode = "";
    public boolean contact_match_enabled = false;
    public boolean activity_enabled = false;
    public ArrayList<BlackListMember> blacks = null;
    public String jsonString;//保存用户登录原始json数据
}
