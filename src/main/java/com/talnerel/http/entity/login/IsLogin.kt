/*
 * Holds a single flag telling whether a user is logged in.
 */
package com.talnerel.http.entity.login

data class IsLogin(
    var isLogin: Boolean
)
