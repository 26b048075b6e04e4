/*
 * Each share builds a WeChat API client for the given app id and stops if WeChat is not installed.
 * Otherwise it registers the app, wraps a web page or mini program object in a media message, and
 * sends it through send, which adds the title, description and scene.
 */
package com.meltatec.red.utlis;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares pages and mini programs through the WeChat app.
 */
public class WxShareUtils {

    /** The WeChat API, or null (with a toast) when WeChat is not installed. */
    private static IWXAPI api(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.isWXAppInstalled()) {
            // The caller receives null and must stop; the toast is the only notice the user gets.
            ToastUtils.showShort("您还未安装微信客户端");
            return null;
        }
        // The app id is registered before any request is sent.
        api.registerApp(appId);
        return api;
    }

    /** scene: SendMessageToWX.Req.WXSceneSession (a friend) or WXSceneTimeline (moments). */
    public static void shareWeb(Context context, String appId, String url, String title, String desc, int scene) {
        IWXAPI api = api(context, appId);
        if (api == null) {
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        send(api, new WXMediaMessage(page), title, desc, scene);
    }

    public static void shareMiniProgram(Context context, String appId, String url, String title, String desc,
                                        String icon, String userName, String path) {
        IWXAPI api = api(context, appId);
        if (api == null) {
            return;
        }
        WXMiniProgramObject program = new WXMiniProgramObject();
        // This page is what WeChat versions that cannot open mini programs show instead.
        program.webpageUrl = url;
        program.userName = userName;
        program.path = path;
        // Mini programs are always sent to a single chat; the caller cannot choose the scene.
        send(api, new WXMediaMessage(program), title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    private static void send(IWXAPI api, WXMediaMessage message, String title, String desc, int scene) {
        message.title = title;
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels the request, and WeChat returns this label in
        // its response so the two can be matched.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
