/*
 * A note entry screen assembled in code: a container holds a custom action bar with a single
 * MaterialEditText below it. The done menu item returns the typed text as a "note" extra with
 * RESULT_OK. Item -1 and the back key close the screen without a note.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

public class PosAddNoteActivity extends LibDarkActionBarActivity {
    private MaterialEditText noteInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        linearLayoutContainer.addView(actionBar);

        // The action bar is added to the container first, and then both are passed here together.
        setContentView(linearLayoutContainer, actionBar);

        actionBar.setTitle("添加备注");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id 1 matches the done item added to the menu below. Id -1 finishes without
                // calling setResult, which leaves the activity's default cancelled result.
                if (id == -1) {
                    finish();
                } else if (id == 1) {
                    saveNote();
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(1, R.drawable.ic_done_white_24dp);


        noteInput = new MaterialEditText(this);
        noteInput.setBaseColor(0xFF212121);
        noteInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        noteInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        noteInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        noteInput.setHint("点击输入备注内容");
        // Margins of 16 on every side, top-aligned under the action bar.
        linearLayoutContainer.addView(noteInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 16, 16, 16, 16));
    }

    private void saveNote() {
        String note = noteInput.getText().toString();
        // isEmpty only checks length, so a note made only of spaces is accepted and returned.
        if (TextUtils.isEmpty(note)) {
            ToastCell.show(this, "备注内容未填写");
        } else {
            Intent intent = new Intent();
            intent.putExtra("note", note);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelled with no data, so the caller gets no note even if text was typed.
        setResult(Activity.RESULT_CANCELED, null);
        super.onBackPressed();
    }
}
