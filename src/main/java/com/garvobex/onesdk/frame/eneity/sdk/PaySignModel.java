/*
 * Holds the user, order, role, goods, amount, pass-through and signature values for a payment as
 * public strings, with no checks.
 */
package com.garvobex.onesdk.frame.eneity.sdk;

import androidx.annotation.NonNull;

public class PaySignModel {

    //用户ID
    public String userId;
    //商户订单号
    public String outOrderNo;
    //角色ID
    public String roleId;
    //商品ID
    public String goodsId;
    //储值金额
    public String money;
    //透传参数
    public String callBackInfo;
    //签名
    public String key;

    /**
     * 厂商商品ID
     */
    public String platformGoodsId;

    @Override
    @NonNull
    public String toString() {
        // Joins every field as name=value, separated by commas; a null field prints as "null".
        return "PaySignModel: " + "userId=" + userId + "," + "outOrderNo=" + outOrderNo + "," +
                "roleId=" + roleId + "," + "goodsId=" + goodsId + "," + "money=" + money + "," +
                "callBackInfo=" + callBackInfo + "," + "key=" + key + "," + "platformGoodsId=" + platformGoodsId;
    }

}
