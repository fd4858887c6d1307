/*
 * Shows the current user's ERP profile as a dashboard row. Binding passes the UserERPProfile to
 * UserStateProfileCell.updateUser and sets a delegate on its inner UserProfileCell, so that
 * tapping the QR code opens the company share QR code screen. Navigation uses the Context given to
 * the constructor, not the row's view context, so the provider keeps that context for as long as
 * it exists.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.UserERPProfile;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.UserProfileCell;
import com.welritor.erp.chain.ui.cells.UserStateProfileCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;

import me.drakeet.multitype.ItemViewProvider;

public class UserProfileProvider extends ItemViewProvider {
    /**
     * This is the context used for navigation from the QR code delegate; it is set once in the
     * constructor.
     */
    private Context context;

    public UserProfileProvider(Context context) {
        this.context = context;
    }

    protected DashboardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        UserStateProfileCell cell = new UserStateProfileCell(parent.getContext());
        cell.setBackgroundResource(R.drawable.list_selector_white);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindProfile((DashboardViewHolder) holder, (UserERPProfile) item);
    }

    protected void bindProfile(DashboardViewHolder holder, UserERPProfile item) {
        UserStateProfileCell itemView = (UserStateProfileCell) holder.itemView;
        itemView.updateUser(item);
        // The delegate is set again on every bind. It depends only on the provider's context, so
        // every row gets the same behaviour whatever profile it shows.
        itemView.getUserProfileCell().setDelegate(new UserProfileCell.Delegate() {
            @Override
            public void onQRCodeClick() {
                ActivityNavigator.openCompanyShareQrCode(context);
            }
        });
    }
}
