/*
 * Filter counterpart of PageAdapter: a section of a shared RecyclerView holding BaseFilter items
 * built from InputField definitions. createItem picks the filter class from the field type.
 * assignPositions places a header row, one row per item and a closing row, and getItemViewType and
 * onBindViewHolder map adapter positions back to items by subtracting headerPosition + 1. Clicks
 * are routed through the PageAdapter.PageClickListener contract. Subclasses call addItem while
 * they are being constructed, and assignPositions must run before binding.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.input.StepItem;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.erp.library.ui.input.cells.TextDetailCell;
import com.welritor.erp.library.ui.input.cells.TextValueCell;
import com.welritor.erp.library.ui.input.erp.PageAdapter;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;
import com.welritor.erp.library.ui.input.erp.template.DecimalInput;

import java.util.LinkedList;

import rx.functions.Action1;

public abstract class FilterAdapter extends StepItem {

    /**
     * Section key given at construction; findItem matches item keys, not this one.
     */
    protected final String key;
    /**
     * Filter rows in display order; index i sits at adapter position headerPosition + 1 + i.
     */
    protected final LinkedList<BaseFilter> items = new LinkedList<>();

    private int headerPosition;
    private int lastPosition;

    public FilterAdapter(Context context, String key) {
        super(context);
        this.key = key;
    }

    /**
     * Maps field.type to a filter class: 103 to StyledTextFilter, 108 to a multi-select
     * StyledTextFilter, 102 to CheckFilter, 105 to ChoiceFilter, 104 to DateFilter, 109 to
     * TextFilter and 100 to DataSelectFilter. A null field or any other type returns null.
     */
    protected <T extends InputField> BaseFilter createItem(T field) {
        BaseFilter filter = null;
        if (field != null) {
            if (field.type == 103) {
                filter = new StyledTextFilter();
                ((StyledTextFilter) filter).setField(field);
            } else if (field.type == 108) {
                filter = new StyledTextFilter();
                ((StyledTextFilter) filter).setMultiSelect(true);
                ((StyledTextFilter) filter).setField(field);
            } else if (field.type == 102) {
                filter = new CheckFilter();
                ((CheckFilter) filter).setField(field);
            } else if (field.type == 105) {
                filter = new ChoiceFilter();
                ((ChoiceFilter) filter).setField(field);
            } else if (field.type == 104) {
                filter = new DateFilter();
                ((DateFilter) filter).setField(field);
            } else if (field.type == 109) {
                filter = new TextFilter();
                ((TextFilter) filter).setField(field);
            } else if (field.type == 100) {
                filter = new DataSelectFilter();
                ((DataSelectFilter) filter).setField(field);
            }
        }
        return filter;
    }

    /**
     * The position is captured at bind time, and the item is resolved when the click arrives. An
     * item whose isReadOnly() is false only gets a toast with its text; a read-only item is passed
     * to the listener when one is given.
     */
    private void setClickListener(View view, int position, final PageAdapter.PageClickListener listener) {
        final int finalPostion = position;
        RxViewAction.clickNoDouble(view).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                PageSource pageSource = getItemAt(finalPostion);
                if (pageSource != null) {
                    if (!pageSource.isReadOnly()) {
                        ToastCell.show(getContext(), String.format("%s 不允许编辑", pageSource.getText().toString()));
                    } else {
                        if (listener != null) {
                            listener.onPageClick(pageSource);
                        }
                    }
                }
            }
        });
    }

    protected void addItem(BaseFilter filter) {
        items.addLast(filter);
    }

    /**
     * Inclusive at both ends, so the header and closing rows belong to the section.
     */
    protected boolean isInRange(int position) {
        return position >= headerPosition && position <= lastPosition;
    }

    /**
     * Takes an item index, not an adapter position; anything outside the list, including the
     * header's -1, returns null.
     */
    protected PageSource getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    /**
     * Subtracting the header row gives the item index, so position 6 with headerPosition 5 reads
     * item 0.
     */
    protected PageSource getItemAt(int position) {
        return getItem(position - headerPosition - 1);
    }

    /**
     * True when no item was added, for example when a KeyFilter is built from a null or empty
     * table.
     */
    public boolean isEmpty() {
        return items.size() <= 0;
    }

    /**
     * The header is 101, the closing row 107, and anything outside the section -1. Types 102, 104,
     * 109 and 105 pass through and 108 stays 108. Type 103 becomes 108 only for a multi-select
     * DecimalInput, and every other item type, including 100, is reported as 103.
     */
    public int getItemViewType(int position) {
        if (isInRange(position)) {
            if (position == headerPosition) {
                return 101;
            } else if (position == lastPosition) {
                return 107;
            } else {
                PageSource filter = getItem(position - headerPosition - 1);
                if (filter != null) {
                    // view types follow the item types; multi-select custom items get 108
                    if (filter.getType() == 102) {
                        return 102;
                    } else if (filter.getType() == 104) {
                        return 104;
                    } else if (filter.getType() == 109) {
                        return 109;
                    } else if (filter.getType() == 105) {
                        return 105;
                    } else if (filter.getType() == 103) {
                        if (filter instanceof DecimalInput && ((DecimalInput) filter).isMultiSelect()) {
                            return 108;
                        }
                    } else if (filter.getType() == 108) {
                        return 108;
                    }
                    return 103;
                }
            }
        }
        return -1;
    }

    /**
     * Casts the cell and the item by view type, so each view type must only reach items of the
     * class cast here, or the bind throws. Labels come from getText(), and the closing row gets
     * nothing bound.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, PageAdapter.PageClickListener listener) {
        if (isInRange(position)) {
            int type = getItemViewType(position);
            if (type == 103) {
                TextDetailCell textDetailCell = (TextDetailCell) holder.itemView;
                BaseFilter filter = (BaseFilter) getItemAt(position);
                // Read-only items get the edit icon resource; all others get -1.
                textDetailCell.setSelectIcon(filter.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textDetailCell.setValue(filter.getText(), filter.buildDisplayText(), filter.getHint(), true);
                setClickListener(textDetailCell, position, listener);
            } else if (type == 100) {
                TextDetailCell textDetailCell = (TextDetailCell) holder.itemView;
                DataSelectFilter filter = (DataSelectFilter) getItemAt(position);
                textDetailCell.setSelectIcon(filter.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textDetailCell.setValue(filter.getText(), filter.buildDisplayText(), filter.getHint(), true);
                setClickListener(textDetailCell, position, listener);
            } else if (type == 102) {
                TextCheckCell textCheckCell = (TextCheckCell) holder.itemView;
                CheckFilter filter = (CheckFilter) getItemAt(position);
                textCheckCell.setTextAndCheck(filter.getText(), filter.isChecked(), true);
                setClickListener(textCheckCell, position, listener);
            } else if (type == 104) {
                TextValueCell textValueCell = (TextValueCell) holder.itemView;
                DateFilter filter = (DateFilter) getItemAt(position);
                textValueCell.setSelectIcon(filter.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                // Date and text rows also switch text colour with isReadOnly(): dark for read-only
                // items, grey otherwise.
                textValueCell.setTextColor(filter.isReadOnly() ? 0xFF212121 : 0xFF757575);
                textValueCell.setTextAndValue(filter.getText(), filter.buildDisplayText(), true);
                setClickListener(textValueCell, position, listener);
            } else if (type == 109) {
                TextValueCell textValueCell = (TextValueCell) holder.itemView;
                TextFilter filter = (TextFilter) getItemAt(position);
                textValueCell.setSelectIcon(filter.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textValueCell.setTextColor(filter.isReadOnly() ? 0xFF212121 : 0xFF757575);
                textValueCell.setTextAndValue(filter.getText(), filter.buildDisplayText(), true);
                setClickListener(textValueCell, position, listener);
            } else if (type == 105) {
                TextValueCell textValueCell = (TextValueCell) holder.itemView;
                BaseFilter filter = (BaseFilter) getItemAt(position);
                textValueCell.setSelectIcon(filter.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textValueCell.setTextAndValue(filter.getText(), filter.buildDisplayText(), true);
                setClickListener(textValueCell, position, listener);
            } else if (type == 108) {
                TextValueCell textValueCell = (TextValueCell) holder.itemView;
                StyledTextFilter filter = (StyledTextFilter) getItemAt(position);
                textValueCell.setSelectIcon(filter.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textValueCell.setTextAndValue(filter.getText(), filter.buildDisplayText(), true);
                setClickListener(textValueCell, position, listener);
            } else if (type == 101) {
                HeaderCell headerCell = (HeaderCell) holder.itemView;
                headerCell.setTextColor(0xFF757575);
                if (position == headerPosition) {
                    headerCell.setText(getTitle());
                }
            }
        }
    }

    /**
     * Returns the next free position: start 0 with 4 items gives header 0, items 1 to 4, closing
     * row 5 and a return of 6. An empty section still takes two rows, and items added later leave
     * lastPosition unchanged until this runs again.
     */
    public int assignPositions(int position) {
        headerPosition = position;
        position += 1 + items.size();
        lastPosition = position;
        return position + 1;
    }

    /**
     * Returns the first item whose key matches by TextUtils.equals, so null matches an item with a
     * null key, and duplicate keys resolve to the earliest item.
     */
    protected final PageSource findItem(String key) {
        for (PageSource source : items) {
            if (TextUtils.equals(source.getKey(), key)) {
                return source;
            }
        }
        return null;
    }
}
