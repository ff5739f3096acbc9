package com.ralviren.app.client.ui.activities.util;

/**
 * 全屏界面隐藏/显示系统栏的辅助类（CoachMainActivity 只保留了它的字段，未调用任何方法）
 */
public abstract class SystemUiHider {
}
