/*
 * Lays out a goods search screen. It has a text field that accepts scanner input, a search button,
 * a "检索结果" label, and a results RecyclerView that fills the remaining height. The search row and
 * label are shown only if resultsVisible is true when onCreate runs; their visibility is not
 * updated afterwards. A button press passes non-empty input to onSearch, an empty hook that
 * subclasses can override.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.library.scanner.components.ScannerInputView;

public class BaseGoodsSaleActivity extends BaseActionBarActivity {
    private ScannerInputView searchInput;
    /**
     * Gets a layout manager here but no adapter. Weight 1 makes it take the height left under the
     * search row and label.
     */
    public RecyclerView resultList;
    /**
     * Read once in onCreate to set visibility, and again on each button press to allow or block
     * the search. Changing it after onCreate affects only that check.
     */
    public boolean resultsVisible = false;

    /**
     * Called only with non-empty text and only while resultsVisible is true; the base version does
     * nothing.
     */
    protected void onSearch(String keyword) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        linearLayoutContainer.addView(actionBar);
        setContentView(linearLayoutContainer, actionBar);

        FrameLayout frameLayout = new FrameLayout(this);
        // Hiding the frame hides both the input and the search button.
        frameLayout.setVisibility(resultsVisible ? View.VISIBLE : View.GONE);
        linearLayoutContainer.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        searchInput = new ScannerInputView(this);
        searchInput.setBaseColor(0xff212121);
        searchInput.setPrimaryColor(ThemeColors.backgroundColor);
        searchInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setMaxLines(1);
        searchInput.setSingleLine(true);
        searchInput.setHint("输入商品名称或编号");
        searchInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // The right margin of 64 leaves room for the 56-wide button placed at the right edge of
        // the same frame.
        frameLayout.addView(searchInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 16, 64, 16));

        ImageButton searchButton = new ImageButton(this);
        searchButton.setImageResource(R.drawable.ic_search_grey600_24dp);
        searchButton.setBackgroundResource(R.drawable.list_selector);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = searchInput.getText().toString();
                // Both checks must pass; a press with a blank field or with resultsVisible false
                // is ignored.
                if (resultsVisible) {
                    if (!TextUtils.isEmpty(text)) {
                        onSearch(text);
                    }
                }
            }
        });
        frameLayout.addView(searchButton, LayoutHelper.createFrame(56, 48, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 16, 0, 16));

        TextView textView = new TextView(this);
        textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        textView.setTextColor(0x8a000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText("检索结果");
        textView.setBackgroundColor(0xfff0f0f0);
        // Tied to the same flag as the search row, so the label appears and hides together with
        // it.
        textView.setVisibility(resultsVisible ? View.VISIBLE : View.GONE);
        linearLayoutContainer.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        resultList = new RecyclerView(this);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        linearLayoutContainer.addView(resultList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));


    }
}
