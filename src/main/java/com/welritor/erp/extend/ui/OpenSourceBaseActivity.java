/*
 * Builds a list screen with an action bar and a ListView, showing one row per library. The
 * subclass supplies the title, the library names and the fields of its string resource class. For
 * each library, describe scans those fields by name prefix, reads each matching resource id and
 * builds a bold title followed by plain detail lines.
 */
package com.welritor.erp.extend.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the open-source libraries the app uses. A library "x" is described by the string
 * resources named library_x_* among the given string fields: library_x_libraryName is its title
 * (else "x"), the others (author, licence, …) follow below it.
 */
public abstract class OpenSourceBaseActivity extends BaseActionBarActivity {

    protected abstract String getActionBarTitle();

    protected abstract String[] onCreateOpenSourceLibraries();

    /**
     * Expected to be the static int fields of a string resource class. Their names select the
     * entries, and their values are read as resource ids.
     */
    protected abstract Field[] onCreateStringFields();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        ListView listView = new ListView(this);
        container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(container, actionBar);
        setActionBarTitle(actionBar, getActionBarTitle());

        // The fields are fetched once and reused for every library, so each library costs one pass
        // over all the fields.
        Field[] fields = onCreateStringFields();
        List<CharSequence> items = new ArrayList<>();
        for (String library : onCreateOpenSourceLibraries()) {
            items.add(describe(library, fields));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    private CharSequence describe(String library, Field[] fields) {
        // Every field starting with this prefix counts, so a field named library_x_y_author also
        // matches library "x".
        String prefix = "library_" + library + "_";
        String title = library;
        StringBuilder details = new StringBuilder();
        for (Field field : fields) {
            if (!field.getName().startsWith(prefix)) {
                continue;
            }
            try {
                // getInt(null) reads a static field. A non-static, non-int or unknown-id field
                // throws and is skipped by the catch below.
                String text = getString(field.getInt(null));
                if (field.getName().equals(prefix + "libraryName")) {
                    title = text;
                } else {
                    // Each detail goes on its own line, in the order of the fields array. For
                    // example, author then licence gives "title\nauthor\nlicence".
                    details.append('\n').append(text);
                }
            } catch (Exception e) {
                // not a string resource id
            }
        }
        SpannableStringBuilder item = new SpannableStringBuilder(title);
        // The bold span covers only the title. Text appended afterwards stays outside the span, so
        // the details are drawn in normal weight.
        item.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return item.append(details);
    }
}
