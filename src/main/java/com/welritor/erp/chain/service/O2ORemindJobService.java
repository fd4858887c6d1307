/*
 * Scheduled job that rings a new-order sound while reminders are pending. Nothing happens without
 * a valid token. With a positive reminderCount it builds the raw new_order ringtone URI and rings
 * it through the IM notifier on an io thread. With a count of zero it cancels the job through
 * AppModuleManager.
 */
package com.welritor.erp.chain.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;
import android.os.Build;

import com.hyphenate.chatuidemo.IMHelper;
import com.hyphenate.easeui.model.EaseNotifier;
import com.welritor.android.rx.RxObservable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.AppModuleManager;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class O2ORemindJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        if (AppModuleManager.hasValidToken()) {
            if (AppModuleManager.getInstance().reminderCount() > 0) {
                RxObservable.just(EaseNotifier.createCustomRingtoneUri(getApplicationContext(), R.raw.new_order))
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Uri>() {
                            @Override
                            public void call(Uri uri) {
                                IMHelper.getInstance().getNotifier().ring(uri);
                            }
                        });
            } else {
                AppModuleManager.getInstance().cancelJob();
                jobFinished(params, false);
            }
        }
        // Returning false tells JobScheduler that no work is still running for this job, so the
        // ring is fire-and-forget.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (AppModuleManager.hasValidToken()) {
        }
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
