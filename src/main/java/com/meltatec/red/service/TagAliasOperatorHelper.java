package com.meltatec.red.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.meltatec.red.utlis.LogMpmUtils;

/**
 * Sets and deletes the JPush alias the server pushes to; a request the JPush service answers with
 * a timeout or "busy" is sent again a minute later.
 */
public class TagAliasOperatorHelper {

    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    /** JPush's answers that mean "try again later": a timeout and too many requests. */
    private static final int ERROR_TIMEOUT = 6002;
    private static final int ERROR_BUSY = 6014;
    private static final long RETRY_DELAY = 60 * 1000L;

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    private final SparseArray<TagAliasBean> pending = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (bean == null || !bean.isAliasAction) {
            return;
        }
        Context app = context.getApplicationContext();
        pending.put(sequence, bean);
        if (bean.action == ACTION_SET) {
            JPushInterface.setAlias(app, sequence, bean.alias);
        } else if (bean.action == ACTION_DELETE) {
            JPushInterface.deleteAlias(app, sequence);
        }
    }

    /** The JPush service's answer to an alias request. */
    public void onAliasOperatorResult(Context context, JPushMessage message) {
        int sequence = message.getSequence();
        TagAliasBean bean = pending.get(sequence);
        if (bean == null) {
            return;
        }
        pending.remove(sequence);
        int code = message.getErrorCode();
        LogMpmUtils.i("JPush alias action " + bean.action + " answered " + code);
        if (code == ERROR_TIMEOUT || code == ERROR_BUSY) {
            handler.postDelayed(() -> handleAction(context, sequence, bean), RETRY_DELAY);
        }
    }
}
