/*
 * Builds a reusable transformer for compose(): the upstream subscribes on the IO scheduler, so its
 * work runs off the main thread, and every emission, error and completion is delivered on the
 * Android main thread.
 */
package com.meltatec.red.networks;

import android.content.Context;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request on the IO scheduler and hands its result to the main thread.
 */
public class RxHelper {

    public static <T> ObservableTransformer<T, T> observableIO2Main(Context context) {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
