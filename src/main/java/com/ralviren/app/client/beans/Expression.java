/*
 * Pairs an image resource id with the code text it replaces.
 */
package com.ralviren.app.client.beans;

public class Expression {
	/**
	 * 图片的资源id
	 */
	public int res = -1;
	
	/**
	 * 替换code
	 */
	public String code = "";
	
	public Expression(int res,String code){
		this.res = res;
		this.code = code;
	}
}
