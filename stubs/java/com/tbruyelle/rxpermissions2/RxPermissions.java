// Stand-in for RxPermissions (not served by any registry): requests Android runtime permissions
// through a headless androidx Fragment and emits the answers as an RxJava 2 Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "rxpermissions.standin";

    private final FragmentActivity activity;

    /**
     * Only the activity constructor exists here, while the library also accepts a Fragment and
     * offers request, isGranted and isRevoked.
     */
    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits one Permission per name (granted ones at once, the rest after the dialog), then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        // An empty permission list completes here with nothing emitted, and requestEachCombined
        // then emits a granted Permission with an empty name. The library throws
        // IllegalArgumentException for an empty list.
        return Observable.create(emitter -> onMain(() -> request(permissions, emitter)));
    }

    /** Emits a single Permission: granted only if all are granted. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(RxPermissions::combine).toObservable();
    }

    private static Permission combine(List<Permission> list) {
        StringBuilder names = new StringBuilder();
        boolean granted = true;
        boolean rationale = false;
        for (Permission p : list) {
            if (names.length() > 0) names.append(", ");
            names.append(p.name);
            granted &= p.granted;
            rationale |= p.shouldShowRequestPermissionRationale;
        }
        return new Permission(names.toString(), granted, rationale);
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    private void request(String[] permissions, ObservableEmitter<Permission> emitter) {
        List<String> pending = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                emitter.onNext(new Permission(p, true, false));
            } else {
                pending.add(p);
            }
        }
        if (pending.isEmpty()) {
            emitter.onComplete();
            return;
        }
        final String[] ask = pending.toArray(new String[0]);
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment found = (RequestFragment) fm.findFragmentByTag(TAG);
        if (found != null) {
            found.request(ask, emitter);
            return;
        }
        final RequestFragment fragment = new RequestFragment();
        try {
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            fragment.request(ask, emitter);
        } catch (IllegalStateException busy) {
            // The manager is mid-transaction: commit later and ask once it has run.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            new Handler(Looper.getMainLooper()).post(() -> fragment.request(ask, emitter));
        }
    }

    /** Headless fragment that owns the system permission dialog and its result. */
    public static class RequestFragment extends Fragment {
        private final SparseArray<String[]> asked = new SparseArray<>();
        private final SparseArray<ObservableEmitter<Permission>> waiting = new SparseArray<>();
        private int nextCode = 1;

        void request(String[] permissions, ObservableEmitter<Permission> emitter) {
            if (!isAdded()) {
                deliver(permissions, new int[0], emitter);
                return;
            }
            int code = nextCode;
            nextCode = nextCode % 0xff + 1; // fragment request codes must fit in 16 bits
            asked.put(code, permissions);
            waiting.put(code, emitter);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
            // An interrupted dialog reports empty arrays, so the names come from the request.
            String[] names = asked.get(code);
            ObservableEmitter<Permission> emitter = waiting.get(code);
            asked.remove(code);
            waiting.remove(code);
            if (emitter != null) deliver(names, results, emitter);
        }

        private void deliver(String[] permissions, int[] results, ObservableEmitter<Permission> emitter) {
            FragmentActivity a = getActivity();
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && a != null
                        && ActivityCompat.shouldShowRequestPermissionRationale(a, permissions[i]);
                emitter.onNext(new Permission(permissions[i], granted, rationale));
            }
            emitter.onComplete();
        }
    }
}
