/*
 * Declares the custom push-message permission string, built from the package name.
 */
package com.alteto.finance;

public final class Manifest {
    public static final class permission {
        /**
         * 必须填入等同于你当前的 Android 工程包名 + .permission.JPUSH_MESSAGE
         */
        public static final String JPUSH_MESSAGE="com.alteto.finance.permission.JPUSH_MESSAGE";
    }
}
