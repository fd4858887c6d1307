/*
 * Implementations receive the tapped card's index within its list.
 */
package com.welritor.erp.extend.view;

/**
 * Told which card of a list was tapped.
 */
public interface CardViewListener {
    void onCardViewClicked(int position);
}
