/*
 * Result codes carried by ShareResultEvent: 0 success, 1 failure.
 */
package com.garvobex.seasdk.btcore.common.constant;

public class StatusCode {
    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_FAIL = 1;
}
