/*
 * Pages through the game catalogue with game.getGameList, sending no auth code.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetAllGames extends RequestAPI {

    public String page = "";

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "game.getGameList"));
        // Page size is fixed at 30 here; only the page number comes from the caller, and an unset
        // page is sent as an empty string.
        pairs.add(new BasicNameValuePair("size", "30"));
        pairs.add(new BasicNameValuePair("page", page));
        return pairs;
    }
}
