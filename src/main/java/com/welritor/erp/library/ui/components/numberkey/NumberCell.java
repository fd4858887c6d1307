/*
 * A single-line keypad button that shows a NumberEntity and reports taps to a NumberDelegate.
 * setNumber must be called before any tap can be handled, because it stores the entity, sets the
 * label and subscribes the click stream that runs handleClick. For ADD and SUB, handleClick first
 * shows a list dialog of ten steps and writes the chosen step into the entity's value before
 * notifying. Every other action notifies at once with the entity as it is. The delegate receives
 * the same entity object the cell holds.
 */
package com.welritor.erp.library.ui.components.numberkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.erp.library.R;

import rx.Observable;
import rx.functions.Action1;

public class NumberCell extends Button {

    /**
     * Optional; notifyDelegate skips the callback when this is null.
     */
    private NumberDelegate delegate;
    /**
     * Set by setNumber, which also wires the click handling, so handleClick only runs after this
     * has been assigned.
     */
    private NumberEntity number;

    public NumberCell(Context context, NumberDelegate delegate) {
        super(context);
        this.delegate = delegate;

        setBackgroundResource(R.drawable.list_selector);
        setTextColor(0xFF212121);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        setLines(1);
        setMaxLines(1);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
    }

    private void handleClick() {
        if (number.action == NumberAction.ADD) {
            final String[] numbers = new String[]{"+10", "+20", "+30", "+40", "+50", "+60", "+70", "+80", "+90",
                    "+100",};

            new AlertDialog.Builder(getContext())
                    .setItems(numbers, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Maps the dialog row index to the labelled step: row 0 gives 10 and
                            // row 9 gives 100.
                            int number = (which + 1) * 10;
                            NumberCell.this.number.value = number;
                            notifyDelegate(NumberCell.this.number);
                        }
                    }).create().show();
        } else if (number.action == NumberAction.SUB) {
            final String[] numbers = new String[]{"-10", "-20", "-30", "-40", "-50", "-60", "-70", "-80", "-90",
                    "-100",};

            new AlertDialog.Builder(getContext())
                    .setItems(numbers, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the same mapping as ADD, so value is stored as a positive step
                            // (row 2 gives 30); the minus sign appears only in the dialog labels.
                            int number = (which + 1) * 10;
                            NumberCell.this.number.value = number;
                            notifyDelegate(NumberCell.this.number);
                        }
                    }).create().show();
        } else {
            notifyDelegate(number);
        }
    }

    private void notifyDelegate(NumberEntity number) {
        if (delegate != null) {
            delegate.onNumberAction(number);
        }
    }

    public NumberEntity getNumber() {
        return number;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly AndroidUtilities.dp(40), whatever the parent offers, while
        // the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec
                .EXACTLY));
    }

    public void setNumber(NumberEntity number) {
        this.number = number;
        setText(this.number.getText());

        // ADD, SUB, POINT and RESET listen through RxViewAction.clickNoDouble; every other action
        // uses RxViewAction.click.
        Observable<Void> ob = (this.number.action == NumberAction.ADD
                || this.number.action == NumberAction.SUB
                || this.number.action == NumberAction.POINT
                || this.number.action == NumberAction.RESET) ? RxViewAction.clickNoDouble(this) :
                RxViewAction.click(this);

        ob.subscribe(new Action1<Void>() {
            @Override
            public void call(Void o) {
                handleClick();
            }
        });
    }

    /**
     * Called when a key press is finished; for ADD and SUB it fires only after a dialog item is
     * picked, not when the dialog is dismissed.
     */
    public interface NumberDelegate {
        void onNumberAction(NumberEntity entity);
    }

}
