/*
 * Menu entry view that remembers its title and list position and shows the title in a child text
 * view.
 */
package com.welritor.erp.library.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.erp.library.R;

public class MainMenuItem extends LinearLayout {
    public String title;
    /**
     * Stays -1 until a caller assigns a position.
     */
    public int position = -1;

    public MainMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the child with id mainmenu_item_title, so call it after the layout is inflated.
     */
    public void setTitle(String formattedString) {
        this.title = formattedString;
        TextView view = (TextView) findViewById(R.id.mainmenu_item_title);
        view.setText(title);
    }
}
