/*
 * Login states OpenAccount moves through: none, pending, logged in.
 */
package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 用户登录状态
 */
enum class UserLoginStatusEnum {
    NOT_LOGIN,
    LOGIN_WAITING,
    LOGIN_ALREADY,
}
