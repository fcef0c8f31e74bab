package com.chat.utils;

/**
 * 聊天联系人：JobsAppliaction 的联系人表（聊天账号 -> 联系人）里的值。
 */
public class User {
}
