/*
 * Binds to the device service, obtains its printer interface and runs print templates against it,
 * reporting to a PrintDelegate. The constructor starts the binding, and the service callback fills
 * printer later. doPrint waits on a background thread until that has happened, then prints the
 * templates one after another. The printer field and the two flags are shared between the service
 * callbacks and that waiting thread. onDestroy unbinds and should be given the same context as the
 * constructor.
 */
package com.welritor.extend.pos.lklpos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.velrorio.cloudpos.aidl.AidlDeviceService;
import com.velrorio.cloudpos.aidl.printer.AidlPrinter;
import com.velrorio.cloudpos.aidl.printer.AidlPrinterListener;
import com.welritor.android.rx.RxObservable;
import com.welritor.extend.pos.PrintDelegate;
import com.welritor.extend.pos.lklpos.template.IPrintTemplate;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LKLPos {
    /**
     * Intent action resolved in connect; exactly one installed service must answer it.
     */
    public final static String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";
    //服务相关
    private AidlPrinter printer = null;
    /**
     * Set from bindService's result, then narrowed in onServiceConnected to whether a printer
     * interface was obtained.
     */
    private boolean connected = false;
    /**
     * True from the start of connect until the service callback arrives or resolution fails; while
     * true and printer is null, waitForPrinter keeps looping.
     */
    private boolean connecting = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A null binder leaves every field unchanged, so connecting stays true.
            if (service != null) {
                AidlDeviceService aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
                try {
                    // Asks the device service for the printer binder; a RemoteException leaves
                    // printer null, so connected becomes false.
                    printer = AidlPrinter.Stub.asInterface(aidlDeviceService.getPrinter());
                } catch (RemoteException e1) {
                    printer = null;
                }
                connected = printer != null;
                connecting = false;
            }

        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing all three makes waitForPrinter stop looping and report an error, and makes
            // doPrint reject new jobs.
            printer = null;
            connected = false;
            connecting = false;
        }
    };

    /**
     * Binding is asynchronous, so the printer is not ready when the constructor returns; doPrint
     * waits for it.
     */
    public LKLPos(Context context) {
        this.connect(context);
    }

    /**
     * Unbinds and clears both flags so doPrint then fails at once; printer keeps its last value.
     */
    public void onDestroy(Context context) {
        disconnect(context);

    }

    public void doPay(Activity context) {
        if (!canPay()) {
            Toast.makeText(context, "支付失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fails at once unless the service is bound or its binding was accepted. Otherwise it waits
     * on a new thread for the printer and prints, with callbacks on the main thread.
     */
    public void doPrint(List<IPrintTemplate> templates, PrintDelegate delegate) {
        if (!connected) {
            delegate.onError("打印服务未初始化");
            return;
        }
        // Each onNext is one spin of the waiting loop, forwarded as progress; completion means a
        // printer exists, and printing then starts on the main thread.
        waitForPrinter(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                printTemplates(templates, delegate);
            }

            @Override
            public void onError(Throwable e) {
                delegate.onError(e.toString());
            }

            @Override
            public void onNext(Boolean aBoolean) {
                delegate.onProgress();
            }
        });
    }

    /**
     * concat subscribes to each template's Observable only after the previous one completes, so
     * templates print in list order and the first failure stops the rest. No observeOn is applied
     * here, so these delegate calls arrive on whatever thread the printer's listener calls back
     * on.
     */
    private void printTemplates(List<IPrintTemplate> templates, final PrintDelegate delegate) {
        if (templates != null && templates.size() > 0) {
            List<Observable> sources = new ArrayList<>();
            for (IPrintTemplate template : templates) {
                sources.add(template.print(printer));
            }
            // The templates shown only complete or fail without emitting, so normally just
            // onComplete or onError reaches the delegate.
            Observable.concat((Observable) Observable.from(sources.toArray(new Observable[0]))).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    delegate.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    delegate.onError(e.toString());
                }

                @Override
                public void onNext(Object o) {
                    delegate.onProgress();
                }
            });
        } else {
            // A null or empty list is reported as an error, and nothing is sent to the printer.
            delegate.onError("打印数据不能为空");
        }
    }

    private void waitForPrinter(Subscriber<Boolean> subscriber) {
        RxObservable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Spins without sleeping while bound but not yet called back; onBackpressureDrop
                // discards the progress signals the main thread cannot take in time.
                while (connected && connecting && printer == null) {
                    subscriber.onNext(true);
                }
                // Once the loop ends, a present printer means success; otherwise an error goes to
                // the subscriber.
                if (printer != null) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable("打印服务未初始化"));
                }
            }
        }).subscribeOn(Schedulers.newThread()).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private boolean canPay() {
        return true;
    }

    private void connect(Context context) {
        // Set first so that a doPrint issued during binding waits instead of failing.
        connecting = true;
        Intent intent = new Intent();
        intent.setAction(LKL_SERVICE_ACTION);
        Intent explicitIntent = getExplicitIntent(context, intent);
        // No unique matching service: give up with connected still false, so doPrint fails at
        // once.
        if (explicitIntent == null) {
            connecting = false;
            return;
        }
        intent = new Intent(explicitIntent);
        // Starts the service as well as binding it; connected holds whether the bind request was
        // accepted, before any callback arrives.
        context.startService(intent);
        connected = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void disconnect(Context context) {
        context.unbindService(serviceConnection);
        connected = false;
        connecting = false;
    }

    private boolean isPrinterReady() {
        return connected && printer != null;
    }

    /**
     * Turns an implicit service intent into an explicit one naming the single matching component.
     * Returns null when no service or several services match, e.g. when two installed services
     * answer the action.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    private class PrintStateChangeListener extends AidlPrinterListener.Stub {
        @Override
        public void onError(int arg0) throws RemoteException {
            Log.v("dddd", "数据打印失败,错误码" + arg0);
        }

        @Override
        public void onPrintFinish() throws RemoteException {
            Log.v("dddd", "数据打印成功");
        }
    }
}
