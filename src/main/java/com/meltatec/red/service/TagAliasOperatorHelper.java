/*
 * Routes alias requests to JPush through one shared instance: a bean flagged as an alias action
 * either sets its alias or deletes the current one. The sequence number is passed through to JPush
 * unchanged.
 */
package com.meltatec.red.service;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets and deletes the JPush alias the server pushes to.
 */
public class TagAliasOperatorHelper {

    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        // A null bean, a bean not flagged as an alias action, and any action other than ACTION_SET
        // or ACTION_DELETE all do nothing.
        if (bean == null || !bean.isAliasAction) {
            return;
        }
        Context app = context.getApplicationContext();
        if (bean.action == ACTION_SET) {
            JPushInterface.setAlias(app, sequence, bean.alias);
        } else if (bean.action == ACTION_DELETE) {
            JPushInterface.deleteAlias(app, sequence);
        }
    }
}
