package com.welritor.erp.chain.ui.adapter;

import android.content.Context;

/**
 * A raw-typed GenericNewsAdapter; items and the listener are untyped here.
 */
public class PrimaryNewsAdapter extends GenericNewsAdapter {

  public PrimaryNewsAdapter(Context context, NewsItemClickListener listener) {
    super(context, listener);
  }
}
