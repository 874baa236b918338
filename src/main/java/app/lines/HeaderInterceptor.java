/*
 * Adds identity headers to every outgoing request. The install channel is resolved once and cached
 * in AppState.channel: first from an APK signing block entry, then from the zip comment,
 * defaulting to "v1". User auth headers are added only when the request carries the "X-USER: 1"
 * marker, which is stripped. A persistent device id and its creation time are read from
 * DeviceStore, and created on first use.
 */
package app.lines;

import kotlin.random.Random;
import kotlin.ranges.IntRange;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.util.Log;

import channel.ApkChannelReader;
import channel.NoSigningBlockException;

import env.AppEnv;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import prefs.DeviceStore;

import util.AppState;

public final class HeaderInterceptor implements Interceptor {


    public HeaderInterceptor() {
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request is sent twice.
        builder.addHeader("User-Agent", (String)AppEnv.userAgent.getValue());
        builder.addHeader("appId", AppEnv.appId);
        builder.addHeader("os", "android");
        builder.addHeader("appVersion", (String)AppEnv.appVersion.getValue());
        builder.addHeader("sdkVersion", "0.1.3");
        builder.addHeader("package", (String)AppEnv.packageName.getValue());
        Context ctx = AppEnv.context();

        String channelId;
        String deviceId;
        long now;
        // Runs while no channel is cached. If both readers find nothing, the cache stays null and
        // this lookup repeats on every request.
        if (AppState.channel == null) {
            String channelByV2 = null;
            String channelByV1 = null;

            String sourceDir = null;
            try {
                ApplicationInfo app = ctx.getApplicationInfo();
                if (app != null) {
                    sourceDir = app.sourceDir;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            File destApk = new File(sourceDir);
            System.out.println("try to read channel info from apk : " + destApk.getAbsolutePath());
            if(destApk.exists() && destApk.isFile()) {
                byte[] channelKeyValue = null;
                if(destApk.exists() && destApk.isFile()) {
                    ByteBuffer byteBufferValue = null;
                    if(destApk.exists() && destApk.isFile()) {
                        Map idValueMap = null;
                        if(destApk.exists() && destApk.isFile()) {
                            try {
                                // findSigningBlock locates the APK signing block and readIdValues
                                // maps its entry ids to value buffers. An I/O error or a missing
                                // block is only logged, which leaves the map null.
                                idValueMap = ApkChannelReader.readIdValues(ApkChannelReader.findSigningBlock(destApk));
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NoSigningBlockException e) {
                                System.out.println("APK : " + destApk.getAbsolutePath() + " not have apk signature block");
                            }
                        }
                        System.out.println("getByteBufferValueById , destApk " + destApk.getAbsolutePath() + " IdValueMap = " + idValueMap);
                        if(idValueMap != null) {
                            // channel entry of the APK signing block
                            byteBufferValue = (ByteBuffer) idValueMap.get(-2012129793);
                        }

                    }
                    System.out.println("getByteValueById , id = -2012129793 , value = " + byteBufferValue);
                    if(byteBufferValue != null) {

                        byte[] retValue = byteBufferValue.array();
                        // Copies only the bytes between position and limit, shifted by
                        // arrayOffset, so a buffer that is a slice of a larger array yields just
                        // its own bytes. For example, an arrayOffset of 8, position 0 and limit 5
                        // copy indices 8 to 12.
                        channelKeyValue = Arrays.copyOfRange(retValue, byteBufferValue.arrayOffset() + byteBufferValue.position(), byteBufferValue.arrayOffset() + byteBufferValue.limit());
                    }
                }

                try {
                    // An empty value counts as absent, which sends the lookup on to the zip
                    // comment.
                    if(channelKeyValue!= null&&channelKeyValue.length>0){
                        channelByV2 = new String(channelKeyValue, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Log.i("ChannelReaderUtil", "getChannelByV2 , channel = " + channelByV2);
            if(channelByV2 == null) {
                String sourceDirV1 = null;
                try {
                    ApplicationInfo applicationInfoV1 = ctx.getApplicationInfo();
                    if (applicationInfoV1 != null) {
                        sourceDirV1 = applicationInfoV1.sourceDir;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                File destApkV1 = new File(sourceDirV1);
                try {
                    // Any exception from reading the zip comment leaves channelByV1 null, so the
                    // channel falls back to "v1".
                    channelByV1 = ApkChannelReader.readZipComment(destApkV1);
                } catch (Exception e) {
                    System.out.println("APK : " + destApkV1.getAbsolutePath() + " not have channel info from Zip Comment");
                }
                Log.i("ChannelReaderUtil", "getChannelByV1 , channel = " + channelByV1);
            }
            // A signing block channel always wins over the zip comment.
            AppState.channel = channelByV2 == null ? channelByV1 : channelByV2;
        }
        if(AppState.channel == null) {
            channelId = "v1";
        }
        else {
            channelId = AppState.channel;
        }
        builder.addHeader("channelId", channelId);
        builder.addHeader("st", "1");
        String androidId = "";
        // The check reads the original request, so the marker header is removed from the copy
        // before the real credentials go out. A missing token or id is sent as an empty string,
        // and a missing creation time as 0.
        if(CollectionsKt.contains(chain.request().headers(), new Pair("X-USER", "1"))) {
            builder.removeHeader("X-USER");
            builder.addHeader("X-Token", UserStore.getStore().get("mToken", "", null));
            builder.addHeader("userId", UserStore.getStore().get("mUserId", "", null));
            builder.addHeader("userCreatedAt", String.valueOf(UserStore.getUserCreatedAt()));
        }
        deviceId = DeviceStore.getStore().get("mDeviceId", "", null);
        // A stored device id is reused unchanged. A new one is made only when the store holds a
        // blank value.
        if(StringsKt.isBlank(deviceId)) {
            String secureId = Settings.Secure.getString(AppEnv.context().getContentResolver(), "android_id");
            if (secureId != null) {
                androidId = secureId;
            }
            // Android ids that are blank or begin with "0000" are rejected and replaced by a
            // random id.
            if(!StringsKt.isBlank(androidId) && !StringsKt.startsWith(androidId, "0000", false)) {
                now = System.currentTimeMillis();
                DeviceStore.getStore().put("mDeviceCreatedAt", now);
                DeviceStore.getStore().put("mDeviceId", androidId);
                deviceId = androidId;
            } else {
                // no usable android id: generate 21 random alphanumeric characters
                IntRange range = new IntRange(1, 21);
                ArrayList chars = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();

                while(iterator.hasNext()) {
                    iterator.next();
                    // The alphabet has 62 characters, so nextInt(62) can pick any of them.
                    // Twenty-one picks give a 21-character id.
                    chars.add(Character.valueOf("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(Random.Default.nextInt(62))));
                }

                // An empty separator and a limit of -1 join all characters with no truncation.
                deviceId = CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
                now = System.currentTimeMillis();
                DeviceStore.getStore().put("mDeviceCreatedAt", now);
                DeviceStore.getStore().put("mDeviceId", deviceId);
            }
        }

        builder.addHeader("deviceId", deviceId);
        now = ((Number)DeviceStore.getStore().get("mDeviceCreatedAt", 0L, null)).longValue();
        String deviceCreatedAt;
        // A stored creation time of 0 means none was recorded, so the current time is saved. Later
        // requests then send that same value.
        if(now > 0L) {
            deviceCreatedAt = String.valueOf(now);
        } else {
            long currentTime = System.currentTimeMillis();
            DeviceStore.getStore().put("mDeviceCreatedAt", currentTime);
            deviceCreatedAt = String.valueOf(currentTime);
        }

        builder.addHeader("deviceCreatedAt", deviceCreatedAt);
        builder.addHeader("deviceInfo", (String)DeviceStore.deviceInfo.getValue());
        // The URL is rebuilt unchanged; only the headers differ from the incoming request.
        return chain.proceed(builder.url(chain.request().url().newBuilder().build()).build());
    }
}
