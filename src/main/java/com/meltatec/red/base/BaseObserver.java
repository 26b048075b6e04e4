/*
 * A base RxJava Observer. Subclasses implement onBaseNext for results and onBaseError for error
 * text. onError sorts failures: HTTP 400 and 401 bodies and server-defined errors go to
 * onBaseError, while other failures are shown as toasts through onException. If a
 * CompositeDisposable is given, each subscription is added to it so the owner can dispose of them
 * together. onComplete does nothing unless overridden.
 */
package com.meltatec.red.base;

import com.google.gson.JsonParseException;
import com.meltatec.red.R;
import com.meltatec.red.networks.ServerResponseException;
import com.meltatec.red.utlis.NetworkUtils;
import com.meltatec.red.utlis.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 封装的回调
 */
public abstract class BaseObserver<T> implements Observer<T> {

    /**
     * Null when the no-argument constructor is used. In that case subscriptions are not tracked.
     */
    private CompositeDisposable compositeDisposable;

    public BaseObserver() {
    }

    public BaseObserver(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    //请求成功
    public abstract void onBaseNext(T t);

    //自定义的错误
    public abstract void onBaseError(String s);

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Being offline only notifies: onComplete runs and a toast is shown. The disposable is
        // still added below.
        if (!NetworkUtils.isConnected()) {
            onComplete();
            ToastUtils.showShort(R.string.please_open_the_network);
        }

        if (compositeDisposable != null) {
            compositeDisposable.add(d);
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        onBaseNext(t);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // HTTP 400 and 401 pass the raw error body text to onBaseError, and other HTTP codes show
        // the bad-network toast. If reading the body throws, only the stack trace is printed.
        if (e instanceof HttpException) {
            //   HTTP错误
            if (((HttpException) e).code() == 401 || ((HttpException) e).code() == 400) {
                try {
                    onBaseError(((HttpException) e).response().errorBody().string());

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                onException(ExceptionReason.BAD_NETWORK);
            }
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            //   连接错误
            if (NetworkUtils.isConnected()) {
                onException(ExceptionReason.CONNECT_ERROR);
            }
        } else if (e instanceof InterruptedIOException) {
            //  连接超时
            onException(ExceptionReason.CONNECT_TIMEOUT);
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof ParseException) {
            //  解析错误
            onException(ExceptionReason.PARSE_ERROR);
        } else if (e instanceof ServerResponseException) {
            //服务器自定义的错误
            onBaseError(e.getMessage());
        } else {
            //  未知错误
            onException(ExceptionReason.UNKNOWN_ERROR);
            // Unknown errors both show a toast and pass the message to onBaseError, and that
            // message may be null.
            onBaseError(e.getMessage());
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * 请求异常
     */
    public void onException(ExceptionReason reason) {
        // Maps each reason to a string resource toast. The default branch also catches any reason
        // not listed.
        switch (reason) {
            case CONNECT_ERROR:
                ToastUtils.showShort(R.string.connect_error);
                break;

            case CONNECT_TIMEOUT:
                ToastUtils.showShort(R.string.connect_timeout);
                break;

            case BAD_NETWORK:
                ToastUtils.showShort(R.string.bad_network);
                break;

            case PARSE_ERROR:
                ToastUtils.showShort(R.string.parse_error);
                break;

            case UNKNOWN_ERROR:
            default:
                ToastUtils.showShort(R.string.unknown_error);
                break;
        }
    }

    /**
     * 请求异常原因
     */
    public enum ExceptionReason {
        /**
         * 解析数据失败
         */
        PARSE_ERROR,
        /**
         * 网络问题
         */
        BAD_NETWORK,
        /**
         * 连接错误
         */
        CONNECT_ERROR,
        /**
         * 连接超时
         */
        CONNECT_TIMEOUT,
        /**
         * 未知错误
         */
        UNKNOWN_ERROR,
    }
}
