/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.torvero.qk_pin.activity;

public final class Manifest {
    /**
     * 推送消息权限
     */
    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.torvero.qk_pin.activity.permission.JPUSH_MESSAGE";

    }


}
