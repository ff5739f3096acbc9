/*
 * Holder for one game's id, name, two logo fields, introduction and selection flag.
 */
package com.ralviren.app.client.beans;

/**
 * 圈子中游戏信息的对象
 */
public class Game {
	public String headerChar = "";
	
	public boolean isSelect = false;
	
	public String game_id = "";
	public String game_name = "";
	
	/**
	 * 游戏的logo
	 */
	public String logo = "";
	public String game_logo = "";
	
	/**
	 * 游戏的介绍
	 */
	public String game_introduce = "";
	
	public Game(){
		
	}
	
	/**
	 * The name comes first and headerChar second; other fields keep their defaults.
	 */
	public Game(String gName,String heC){
		headerChar = heC;
		game_name = gName;
	}
}
