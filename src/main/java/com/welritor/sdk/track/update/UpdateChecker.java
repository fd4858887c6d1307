/*
 * Checks for a newer app build through an update manager and offers it in a dialog. checkUpdate
 * first requests read and write access to external storage, and it registers a listener under
 * providerPath only when the emitted flag is true. With no update, the listener shows a toast, and
 * only when isBack is set. Otherwise it reads the reported build and compares its version code
 * with the running version from ApplicationLoader. If the build is newer, a dialog appears whose
 * confirm action starts the download from the bean's URL. unregister releases the registration.
 */
package com.welritor.sdk.track.update;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.rx.permissions.RxPermissions;
import com.welritor.sdk.track.ui.cell.UpdateDialogCell;

import rx.functions.Action1;

public class UpdateChecker {

    public static void unregister() {
        PgyUpdateManager.unregister();
    }

    /**
     * Uses isBack false, so a check that finds no update stays silent.
     */
    public static void checkUpdate(final Activity activity, final String message, final String providerPath) {
        checkUpdate(activity, message, providerPath, false);
    }


    public static void checkUpdate(final Activity activity, final String message, final String providerPath, final boolean isBack) {
        Log.e("providerPath", providerPath);
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // When permission is refused, the check is skipped entirely and the user
                        // gets no message.
                        if (granted) {
                            PgyUpdateManager.register(activity,
                                    providerPath,
                                    new UpdateManagerListener() {
                                        @Override
                                        public void onNoUpdateAvailable() {
                                            /// 提示用户没有更新
                                            if (isBack) {
                                                Toast.makeText(activity, "已经是最新版!", Toast.LENGTH_SHORT).show();
                                            }
                                        }


                                        @Override
                                        public void onUpdateAvailable(final String result) {
                                            // When the result yields no bean, the callback ends
                                            // without showing anything.
                                            final AppBean appBeanFromString = getAppBeanFromString(result);
                                            if (appBeanFromString != null) {
                                                // Starts at 0 so that a non-numeric version code
                                                // loses the comparison below against any current
                                                // version of 0 or more.
                                                int newVersion = 0;
                                                try {
                                                    newVersion = Integer.parseInt(appBeanFromString.getVersionCode());
                                                } catch (NumberFormatException ignored) {

                                                }
                                                int currVersion = ApplicationLoader.getAppVersion();
                                                Log.e("result", result + "******currVersion:" + currVersion);
                                                // Only a strictly higher code offers the update:
                                                // with a current version of 42, a remote 42 shows
                                                // nothing and 43 shows the dialog.
                                                if (newVersion > currVersion) {
                                                    // Body text is the version name, a blank line, a
                                                    // release-notes heading, then the notes or fixed
                                                    // placeholder text when they are empty.
                                                    StringBuilder stringBuilder = new StringBuilder();
                                                    stringBuilder.append("版本：")
                                                            .append(appBeanFromString.getVersionName())
                                                            .append("\n\n")
                                                            .append("更新说明：\n\n")
                                                            .append(TextUtils.isEmpty(appBeanFromString.getReleaseNote()) ? "暂无更新说明" : appBeanFromString
                                                                    .getReleaseNote());
                                                    UpdateDialogCell updateDialogCell = new UpdateDialogCell(activity);
                                                    // Kept final so the button callbacks below can
                                                    // dismiss this dialog.
                                                    final AlertDialog dialog = new AlertDialog.Builder(activity).setView(updateDialogCell)
                                                            .show();
                                                    // Touches outside do not close the dialog, but the
                                                    // back key can still cancel it because cancelable is
                                                    // left at its default.
                                                    dialog.setCanceledOnTouchOutside(false);
                                                    updateDialogCell.setTitle(message)
                                                            .setContent(stringBuilder)
                                                            .setButtons("立即更新", "下次再说", new UpdateDialogCell.ActionListener() {
                                                                @Override
                                                                public void onCancel() {
                                                                    dialog.dismiss();
                                                                }

                                                                @Override
                                                                public void onConfirm() {
                                                                    dialog.dismiss();
                                                                    // Dismisses first so the dialog does not stay over
                                                                    // the activity while the download starts.
                                                                    startDownloadTask(activity, appBeanFromString.getDownloadURL());
                                                                }
                                                            });
                                                }
                                            }

                                        }
                                    });
                        }
                    }
                });

    }
}
