/*
 * Status response adding one circles field that is a single string, not a list; it defaults to
 * null.
 */
package com.ralviren.app.client.net.respons;

public class GetNewMsgNoticeBlock_Result extends API_Result  {
 
    public String circles;
    
}
