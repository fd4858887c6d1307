/*
 * Holds the state shared by drawer rows and builds their view. Each with... setter stores one
 * field and returns the subclass type through self(), so calls chain without casts. createView
 * asks getIcon and getNameText, and each of them prefers the value given directly over the
 * resource id. Subclasses change the text color, or override createView and isEnabled.
 */
package com.welritor.android.github.materialdrawer.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.github.materialdrawer.model.interfaces.IDrawerItem;
import com.welritor.android.github.materialdrawer.model.interfaces.Nameable;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * A drawer row with a name and an optional icon, built with chained with... calls.
 */
public abstract class BaseDrawerItem<T extends BaseDrawerItem<T>> implements IDrawerItem, Nameable {

    /**
     * -1 until withIdentifier is called; DividerDrawerItem returns the same -1.
     */
    private int identifier = -1;
    private String name;
    private int nameRes;
    private int iconRes;
    private Drawable icon;
    private boolean checkable = true;
    /**
     * Passed to setTextColor in createView; SecondaryDrawerItem overwrites it in its constructor,
     * and withTextColor can replace it afterwards.
     */
    protected int textColor = 0xde000000;

    /**
     * The unchecked cast holds as long as each subclass names itself as T, as every subclass shown
     * here does.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T withIdentifier(int identifier) {
        this.identifier = identifier;
        return self();
    }

    public T withName(String name) {
        this.name = name;
        return self();
    }

    public T withName(int nameRes) {
        this.nameRes = nameRes;
        return self();
    }

    public T withIcon(int iconRes) {
        this.iconRes = iconRes;
        return self();
    }

    public T withIcon(Drawable icon) {
        this.icon = icon;
        return self();
    }

    public T withTextColor(int textColor) {
        this.textColor = textColor;
        return self();
    }

    public T withCheckable(boolean checkable) {
        this.checkable = checkable;
        return self();
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public int getNameRes() {
        return nameRes;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon(Context context) {
        // A Drawable from withIcon wins over a resource id. With neither set (iconRes 0), the
        // result is null and createView leaves out the icon.
        return icon != null ? icon : iconRes != 0 ? context.getResources().getDrawable(iconRes) : null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    protected CharSequence getNameText(Context context) {
        // Text wins over nameRes. With neither set, the row shows an empty string rather than
        // null.
        return name != null ? name : nameRes != 0 ? context.getString(nameRes) : "";
    }

    /**
     * 48dp row: the icon, then the name; a selected row is shaded.
     */
    @Override
    public View createView(Context context, boolean selected) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(AndroidUtilities.dp(48));
        row.setBackgroundColor(selected ? 0x14000000 : Color.TRANSPARENT);
        Drawable iconDrawable = getIcon(context);
        if (iconDrawable != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(iconDrawable);
            row.addView(iconView, LayoutHelper.createLinear(24, 24, 16, 0, 0, 0));
        }
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(textColor);
        textView.setSingleLine(true);
        textView.setText(getNameText(context));
        // The name's left margin is 32 after an icon and 16 without one, so text after a 24-wide
        // icon at margin 16 starts at 16 + 24 + 32 = 72.
        row.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, iconDrawable != null ? 32 : 16, 0, 16, 0));
        return row;
    }
}
