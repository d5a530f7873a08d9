package com.alteto.finance.po;

/**
 * The user profile, read from the userProfile pref by JSON.toJavaObject.
 */
public class User {
}
