/*
 * Lays out an ordered list of PageSource pages as one section of a shared RecyclerView.
 * assignPositions gives the section a header row, one row per page and a closing row.
 * getItemViewType and onBindViewHolder turn adapter positions back into pages by subtracting
 * headerPosition + 1, and each page's type picks the cell class to bind. A click on a bound cell
 * either shows a toast or hands the page to a PageClickListener, depending on isReadOnly.
 * assignPositions must run before binding, since every lookup reads the positions it stores.
 */
package com.welritor.erp.library.ui.input.erp;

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
import com.welritor.erp.library.ui.input.erp.pages.PageSource;
import com.welritor.erp.library.ui.input.erp.template.CheckBoxTemplate;
import com.welritor.erp.library.ui.input.erp.template.ComboTemplate;
import com.welritor.erp.library.ui.input.erp.template.DateTemplate;
import com.welritor.erp.library.ui.input.erp.template.DecimalInput;
import com.welritor.erp.library.ui.input.erp.template.ERPDataSelectTemplate;
import com.welritor.erp.library.ui.input.erp.template.ErpCommandInput;

import java.util.LinkedList;

import rx.functions.Action1;

public abstract class PageAdapter extends StepItem {

    /**
     * Pages in display order; index i is shown at adapter position headerPosition + 1 + i.
     */
    protected final LinkedList<PageSource> pages = new LinkedList<>();

    /**
     * Absolute adapter positions written by assignPositions; the header row and the closing row
     * are both inside the inclusive range that isInRange checks.
     */
    protected int headerPosition;
    protected int lastPosition;

    public PageAdapter(Context context) {
        super(context);
    }

    protected void addPage(PageSource page) {
        pages.add(page);
    }

    /**
     * Returns true only if the page was in the list; changing the list after assignPositions
     * leaves lastPosition as it was until assignPositions runs again.
     */
    protected final boolean removePage(PageSource page) {
        return pages.remove(page);
    }

    /**
     * Takes a page index, not an adapter position; any index outside the list, including the -1
     * that the header row maps to, returns null instead of throwing.
     */
    protected PageSource getPageAt(int position) {
        return (position >= 0 && position < pages.size()) ? pages.get(position) : null;
    }

    /**
     * The page is looked up when the click arrives, from the bound position and the headerPosition
     * current then. When isReadOnly() is false, only a toast built from the page text is shown;
     * when it is true, the page goes to the listener if one was given.
     */
    private void setClickListener(View view, final int position, final PageClickListener listener) {
        RxViewAction.clickNoDouble(view).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                PageSource page = getPage(position);
                if (page != null) {
                    if (!page.isReadOnly()) {
                        ToastCell.show(getContext(), String.format("%s 不允许编辑", page.getText().toString()));
                    } else {
                        if (listener != null) {
                            listener.onPageClick(page);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns 101 for the header, 107 for the closing row and -1 outside the section. Page rows
     * reuse page types 100, 102, 104 and 105; 103 becomes 108 for a multi-select DecimalInput, and
     * any other type falls back to 103. Example: with headerPosition 5, position 7 reads page
     * index 1.
     */
    public int getItemViewType(int position) {
        if (isInRange(position)) {
            if (position == headerPosition) {
                return 101;
            } else if (position == lastPosition) {
                return 107;
            } else {
                PageSource page = getPageAt(position - headerPosition - 1);
                if (page != null) {
                    // view types follow the page types; multi-select custom pages get 108
                    if (page.getType() == 102) {
                        return 102;
                    } else if (page.getType() == 104) {
                        return 104;
                    } else if (page.getType() == 105) {
                        return 105;
                    } else if (page.getType() == 100) {
                        return 100;
                    } else if (page.getType() == 103) {
                        if (page instanceof DecimalInput && ((DecimalInput) page).isMultiSelect()) {
                            return 108;
                        }
                    }
                    return 103;
                }
            }
        }
        return -1;
    }

    /**
     * Casts both the cell and the page by view type, so a view type 103 page must be an
     * ErpCommandInput, a 100 page an ERPDataSelectTemplate and so on, or the cast throws. The
     * closing row (107) gets nothing bound.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, PageClickListener listener) {
        if (isInRange(position)) {
            int type = getItemViewType(position);
            if (type == 103) {
                TextDetailCell textDetailCell = (TextDetailCell) holder.itemView;
                ErpCommandInput pageSource = (ErpCommandInput) getPage(position);
                // Read-only pages get the edit icon resource; all others get -1.
                textDetailCell.setSelectIcon(pageSource.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textDetailCell.setValue(pageSource.getValueText(), pageSource.buildDisplayText(), pageSource.getHint(), true);
                setClickListener(textDetailCell, position, listener);
            } else if (type == 100) {
                TextDetailCell textDetailCell = (TextDetailCell) holder.itemView;
                ERPDataSelectTemplate pageSource = (ERPDataSelectTemplate) getPage(position);
                textDetailCell.setSelectIcon(pageSource.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textDetailCell.setValue(pageSource.getValueText(), pageSource.buildDisplayText(), pageSource.getHint(), true);
                setClickListener(textDetailCell, position, listener);
            } else if (type == 102) {
                TextCheckCell textCheckCell = (TextCheckCell) holder.itemView;
                CheckBoxTemplate pageSource = (CheckBoxTemplate) getPage(position);
                textCheckCell.setTextAndCheck(pageSource.getValueText(), pageSource.isChecked(), true);
                setClickListener(textCheckCell, position, listener);
            } else if (type == 104) {
                TextValueCell textValueCell = (TextValueCell) holder.itemView;
                DateTemplate pageSource = (DateTemplate) getPage(position);
                textValueCell.setSelectIcon(pageSource.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textValueCell.setTextAndValue(pageSource.getValueText(), pageSource.buildDisplayText(), true);
                setClickListener(textValueCell, position, listener);
            } else if (type == 105) {
                TextValueCell textDetailCell = (TextValueCell) holder.itemView;
                ComboTemplate pageSource = (ComboTemplate) getPage(position);
                textDetailCell.setSelectIcon(pageSource.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textDetailCell.setTextAndValue(pageSource.getValueText(), pageSource.buildDisplayText(), true);
                setClickListener(textDetailCell, position, listener);
            } else if (type == 108) {
                TextValueCell textValueCell = (TextValueCell) holder.itemView;
                DecimalInput pageSource = (DecimalInput) getPage(position);
                textValueCell.setSelectIcon(pageSource.isReadOnly() ? R.drawable.ic_create_grey600_24dp : -1);
                textValueCell.setTextAndValue(pageSource.getValueText(), pageSource.buildDisplayText(), true);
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
     * Returns the first position after this section. Example: start 5 with 3 pages gives header 5,
     * pages 6 to 8, closing row 9 and a return of 10, so an empty section still takes two rows.
     */
    public int assignPositions(int position) {
        headerPosition = position;
        position += 1 + pages.size();
        lastPosition = position;
        return position + 1;
    }

    /**
     * Inclusive at both ends, so the header and closing rows count as part of the section.
     */
    protected boolean isInRange(int position) {
        return position >= headerPosition && position <= lastPosition;
    }

    protected PageSource getPage(int position) {
        return getPageAt(position - headerPosition - 1);
    }

    /**
     * Returns the first page whose key matches; TextUtils.equals treats two nulls as equal, so a
     * null key matches a page without a key, and duplicate keys resolve to the earliest page.
     */
    protected final PageSource findPage(String key) {
        for (PageSource source : pages) {
            if (TextUtils.equals(source.getKey(), key)) {
                return source;
            }
        }
        return null;
    }

    public interface PageClickListener {
        void onPageClick(PageSource page);
    }

}
