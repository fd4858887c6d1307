/*
 * Checks every requested permission. If all are granted, or the platform is older than M, the
 * result is emitted at once through just. Otherwise a headless fragment is attached under a fixed
 * tag, or reused if it is already there. The fragment calls requestPermissions and completes an
 * AsyncSubject from onRequestPermissionsResult. Only one pending request per fragment is answered,
 * because each request replaces the subject.
 */
package com.welritor.android.rx.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * Asks for runtime permissions: emits true at once when all are granted already, otherwise asks
 * the platform (through a headless fragment) and emits whether all were granted.
 */
public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Activity activity;

    private RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public static RxPermissions getInstance(Activity activity) {
        return new RxPermissions(activity);
    }

    public Observable<Boolean> request(String... permissions) {
        // Starts out true, so an empty list counts as all granted.
        boolean granted = true;
        for (String permission : permissions) {
            // &= does not short-circuit, so every permission is checked.
            granted &= activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Before M, permissions are granted at install and cannot be asked for at runtime, so a
        // missing one emits false right away.
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(granted);
        }
        FragmentManager manager = activity.getFragmentManager();
        // Found by tag, so all RxPermissions for the same activity share one fragment.
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitAllowingStateLoss still commits after the activity state has been saved.
            // executePendingTransactions attaches the fragment right away, because
            // requestPermissions needs an attached fragment.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment.request(permissions);
    }

    public static class PermissionsFragment extends Fragment {

        /**
         * Lets the fragment ignore answers to requests it did not start.
         */
        private static final int REQUEST_CODE = 42;

        private AsyncSubject<Boolean> result;

        Observable<Boolean> request(String[] permissions) {
            // Each call replaces result, so only the Observable from the latest call receives the
            // answer.
            result = AsyncSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            // An AsyncSubject emits its last value on completion, also to subscribers that arrive
            // afterwards.
            return result;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            // An empty result array, which means the request was interrupted, gives false rather
            // than a vacuous true. Results {GRANTED, DENIED} also give false.
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onCompleted();
        }
    }
}
