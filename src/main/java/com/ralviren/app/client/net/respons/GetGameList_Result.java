/*
 * Status response holding a Game list in gameList, null until filled.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Game;

import java.util.ArrayList;

public class GetGameList_Result extends API_Result   {
	public ArrayList<Game> gameList = null;
}
