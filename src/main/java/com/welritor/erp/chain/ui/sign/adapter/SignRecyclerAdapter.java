/*
 * Generic RecyclerView adapter base for the sign screens, with no members of its own.
 */
package com.welritor.erp.chain.ui.sign.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class SignRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
}
