/*
 * Declares the view/presenter contract of the POS screen. PosView receives display commands and
 * RxJava Bundle pipelines to bind. PosPresenter, which is also a CompletionListener, exposes cart,
 * customer, VIP and navigation operations and follows the screen through onResume, onPause and
 * onStop.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welritor.erp.library.callback.CompletionListener;

import rx.Observable;

public interface PosContract {

    interface PosView {
        /**
         * set select
         *
         * @param select select or not
         */
        void setSelected(boolean select);

        /**
         * set list visible
         *
         * @param visible the target visible
         */
        void setListVisible(boolean visible);

        /**
         * set options item enabled
         *
         * @param enabled enabled or not
         */
        void setMenuEnabled(boolean enabled);

        /**
         * set button enabled
         *
         * @param enabled enabled or not
         */
        void setButtonEnabled(boolean enabled);

        /**
         * bind data pipeline
         *
         * @param pipeline observable pipeline
         */
        void bindData(Observable<Bundle> pipeline);

        /**
         * Like bindData, this takes an Observable of Bundles, here for the submit flow;
         * bindRefresh and bindSearch do the same for refresh and search.
         */
        void bindSubmit(Observable<Bundle> pipeline);

        void bindRefresh(Observable<Bundle> pipeline);

        void bindSearch(Observable<android.os.Bundle> pipeline);

        /**
         * show loading
         *
         * @param loading loading or not
         */
        void showLoading(boolean loading);

        /**
         * close the view
         */
        void finishView();

        void showDetail(String title, String summary);

        void showTitle(CharSequence title);

        void showSubtitle(String subtitle);

        void showTip(String text);

        void showToast(String text);

        void showWarning(String title);

        void showMessage(String message);

        void showHint(String text);

        void showCustomerVIP(String name, String mobile);

        /**
         * Takes the count as an int, the same type the presenter's getCartCount returns.
         */
        void showCartCount(int count);

        /**
         * dismiss
         */
        void dismiss();
    }

    /**
     * Because it extends CompletionListener, a presenter can be passed wherever a
     * CompletionListener is expected.
     */
    interface PosPresenter extends CompletionListener {

        void reset();

        void refresh();

        void selectCustomer(String customerNo);

        boolean isReady(Context context);

        boolean canNavigate(AppCompatActivity activity);

        boolean openSubmitPreview(AppCompatActivity activity);

        /**
         * onActivityResult and onNewIntent have the same signatures as the Activity callbacks, so
         * a view can hand those calls straight on.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onNewIntent(Intent intent);

        void launchForResult(AppCompatActivity activity, int requestCode);

        boolean checkVipAccess(Context context);

        String getDisplayText(String s);

        String getCaption(String s);

        /**
         * Returns a CartSection by index, with the same signature as PosCustomerCart.getPackage.
         */
        CartSection getPackage(int packageIndex);

        void onResume();

        void onPause();

        void onStop();

        boolean isEmpty();

        String getTitle();

        String getSubtitle();

        int getCartCount();

        boolean hasPendingOrder();

        boolean isOnline();

        void onRefresh();

        String getCustomerNo();
    }
}
