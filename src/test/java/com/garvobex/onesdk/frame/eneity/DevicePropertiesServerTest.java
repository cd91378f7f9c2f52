/*
 * Checks, under Robolectric, that DevicePropertiesServer fills its public string fields from
 * manifest values, the device build, the display, secure settings and the network, and that
 * PaySignModel's toString lists its fields in a fixed order. The first test sets up the network
 * and the Android id before constructing the server, because the assertions read fields straight
 * after construction.
 */
package com.garvobex.onesdk.frame.eneity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import com.garvobex.onesdk.frame.eneity.sdk.PaySignModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicePropertiesServerTest {

    @Test
    public void fillsEveryFieldFromManifestDeviceAndNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the server is expected to report networkInfo as "unknown".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Written before the server is built so that its imei field picks up this id, while imsi
        // stays empty.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DevicePropertiesServer server = new DevicePropertiesServer(context);

        assertEquals("1001", server.dataAppId);
        assertEquals("2", server.platformId);
        assertEquals("3", server.platformIdSecond);
        assertEquals("17", server.gameVersionCode);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), server.phoneSysVersion);
        assertEquals(Build.MODEL, server.phoneModel);
        assertEquals("9774d56d682e549c", server.imei);
        assertEquals("", server.imsi);
        assertEquals("0", server.terminal);
        // Only the order is pinned, width at most height, so the default portrait display passes
        // without fixing exact pixel counts.
        assertTrue(Integer.parseInt(server.displayScreenWidth) <= Integer.parseInt(server.displayScreenHeight));
        assertTrue(Integer.parseInt(server.densityDpi) > 0);
        assertEquals("unknown", server.networkInfo);
    }

    @Test
    public void paySignModelListsItsFields() {
        PaySignModel model = new PaySignModel();
        model.userId = "u1";
        model.outOrderNo = "o2";
        model.roleId = "r3";
        model.goodsId = "g4";
        model.money = "6.00";
        model.callBackInfo = "cb";
        model.key = "k";
        model.platformGoodsId = "gem_60";
        // The expected string fixes both field order and the comma separator with no spaces, so
        // reordering fields in toString breaks this test.
        assertEquals("PaySignModel: userId=u1,outOrderNo=o2,roleId=r3,goodsId=g4,money=6.00,callBackInfo=cb,"
                + "key=k,platformGoodsId=gem_60", model.toString());
    }
}
