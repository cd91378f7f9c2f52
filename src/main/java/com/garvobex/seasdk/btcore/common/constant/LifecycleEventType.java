/*
 * The lifecycle stage a LifecycleEvent names; only game-activity creation exists.
 */
package com.garvobex.seasdk.btcore.common.constant;

public enum LifecycleEventType {
    onGameActivityCreate
}
