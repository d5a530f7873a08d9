package com.alteto.finance.po;

/**
 * Bean read from the userProfile pref by JSON.toJavaObject. No code reads any of its fields.
 */
public class User {
}
