package com.welritor.android.ui.base;

/**
 * The coloured bar of BaseActionBarActivity: theme colour, white back arrow and title.
 */
public class DarkActionBarActivity extends BaseActionBarActivity {
}
