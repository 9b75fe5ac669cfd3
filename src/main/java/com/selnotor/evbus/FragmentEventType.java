/*
 * Integer codes naming which fragment a refresh is for: the found page or the my-info page.
 */
package com.selnotor.evbus;

/**
 * Fragment事件类型
 */
public class FragmentEventType {
    public static final int REFRESH_FOUND_FRAGMENT = 1;// 刷新发现fragment
    public static final int REFRESH_MY_INFO_FRAGMENT = 2;// 刷新我的个人主页fragment
}
