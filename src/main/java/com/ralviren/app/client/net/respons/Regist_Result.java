/*
 * Status response adding no fields; only the inherited code and description apply.
 */
package com.ralviren.app.client.net.respons;

// 用户注册-响应参数
public class Regist_Result extends API_Result{

    public Regist_Result() {
    }
}
