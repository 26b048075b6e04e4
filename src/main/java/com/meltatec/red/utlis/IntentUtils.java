/*
 * Starts an Activity of the given class, adding a bundle's extras when one is given.
 */
package com.meltatec.red.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen, with or without extras.
 */
public class IntentUtils {

    public static void skipActivity(Context context, Class<?> cls) {
        skipBundleActivity(context, cls, null);
    }

    public static void skipBundleActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context without NEW_TASK throws, so this
            // flag is added for application or service contexts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
