package com.welritor.android.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the framework's fragments.
 */
public class BaseFragment extends Fragment {
}
