/*
 * Sends either a DingTalk authorization-login request or a web-page share through the DingTalk
 * share SDK, chosen by an integer tag. One API instance and one response handler are created
 * lazily on the first call and kept in static fields. Later calls reuse them, even if they pass a
 * different context or app id. The nested handler turns SDK responses into short toasts and tells
 * auth responses apart from share responses by type.
 */
package com.meltatec.red.utlis;

import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.ShareConstant;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/**
 * Description:    钉钉分享
 */

public class DTShareUtils {
    public static  DTShareLinstener mDingTalkListener;
    private static IDDShareApi mDingTalkApi;

    /**
     * If DingTalk is not installed, this shows a toast and returns. Otherwise mTag 0 sends an auth
     * request, and any other value, such as 1 or -1, sends a link share built from mUrl, mTitle,
     * mContent and mTHumb.
     */
    public static void shareWeb(Context mContext, String mDT_APP_ID, String mUrl, String mTitle, String mContent, String mTHumb, int mTag) {

        if (mDingTalkApi == null) {
            // The context and app id from the first call are fixed here. The field is static and
            // only set while null, so a different id passed later has no effect.
            mDingTalkApi = DDShareApiFactory.createDDShareApi(mContext, mDT_APP_ID, false);
        }
        if (mDingTalkListener == null) {
            // The handler keeps the context passed on the first call and the app name read at that
            // time.
            mDingTalkListener = new DTShareLinstener(mContext, AppUtils.getAppName());
        }
        if (!mDingTalkApi.isDDAppInstalled()) {
            ToastUtils.showShort("您还没有安装钉钉");
            return;
        }
        if (mTag == 0) {
            // 请求钉钉授权登录
            SendAuth.Req req = new SendAuth.Req();
            // The auth request always carries this fixed scope and state, whatever the caller
            // passes.
            req.scope = "sns_login";
            req.state = "test";
            mDingTalkApi.sendReq(req);
        } else {
            // 1. 初始化一个DDWebpageMessage消息对象
            DDWebpageMessage webPageMessage = new DDWebpageMessage();
            webPageMessage.mUrl = mUrl;
            // 2. 初始化一个DDMediaMessage并填充网页
            DDMediaMessage mediaMessage = new DDMediaMessage();
            // The webpage object becomes the media payload, while title, content and thumbnail URL
            // are set on the media message itself.
            mediaMessage.mMediaObject = webPageMessage;
            mediaMessage.mTitle = mTitle;
            mediaMessage.mContent = mContent;
            mediaMessage.mThumbUrl = mTHumb;
            // 3. 初始化SendMessageToDD.Req
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = mediaMessage;
            // 4. 调用IDDShareApi向钉钉发送消息
            mDingTalkApi.sendReq(req);
        }
    }

    /**
     * Only onResp acts; incoming requests reach onReq and are ignored.
     */
    private static class DTShareLinstener implements IDDAPIEventHandler {
        private Context context;
        private String channelName;

        public DTShareLinstener(Context context, String channelName) {
            this.context = context;
            this.channelName = channelName;

        }

        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            int errCode = baseResp.mErrCode;
            String errString = baseResp.mErrStr;
            // A response counts as auth only when its type is the v2 send-auth command and it is
            // also a SendAuth.Resp. Anything else, including that type with another class, goes to
            // the share branch.
            if (baseResp.getType() == ShareConstant.COMMAND_SENDAUTH_V2 && (baseResp instanceof SendAuth.Resp)) {
                SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
                switch (errCode) {
                    // A cancel and success have their own toasts. Every other code shows the
                    // SDK's error string.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtils.showShort("授权取消");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        // On success the authorization code from the response is appended to the
                        // toast text.
                        ToastUtils.showShort("授权成功，授权码为:" + resp.code);
                        break;
                    default:
                        ToastUtils.showShort("授权异常" + baseResp.mErrStr);
                        break;
                }
            } else {
                // Share results use the same three-way split of cancel, success and failure, with
                // the SDK error string appended on failure.
                switch (errCode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtils.showShort("分享取消");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        ToastUtils.showShort("分享成功");
                        break;
                    default:
                        ToastUtils.showShort("分享失败" + baseResp.mErrStr);
                        break;
                }
            }
        }
    }
}
