/*
 * Lets the user reorder, show or hide, and lock the columns of a GridChartTemplate taken from the
 * fragment arguments, then save the template to ReportTemplateStore under the report guid, or
 * remove it. displayOrder maps each list row to a template child index. Drags and lock toggles
 * move entries in it, keeping locked columns in a block ahead of unlocked ones, while the
 * checkboxes write straight into the children. Saving first writes each child's position from
 * displayOrder, and the listener is told after a save or a remove. onCreate builds displayOrder,
 * and onCreateView must create listView before onActivityCreated attaches the adapter.
 */
package com.welritor.erp.library.ui.report;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welritor.erp.extend.widget.listview.dragsortlist.DragSortController;
import com.welritor.erp.extend.widget.listview.dragsortlist.DragSortListView;
import com.welritor.erp.library.R;
import com.welritor.extend.chart.charts.GridChartTemplate;

import java.util.ArrayList;

public class ReportTemplateFragment extends Fragment {

    private DragSortListView listView;
    private ReportColumnAdapter columnAdapter;

    private GridChartTemplate template;
    /**
     * displayOrder.get(row) is the template child index shown at that row; moveColumn only
     * reorders it and never changes its size.
     */
    private final ArrayList<Integer> displayOrder = new ArrayList<>();

    private String title;
    private String reportGuid;

    class ReportColumnAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public ReportColumnAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The position is a list row, not a child index; it is turned into one through
         * displayOrder.
         */
        public GridChartTemplate.Child getChildAt(int position) {
            return template.getChild(displayOrder.get(position));
        }

        @Override
        public int getCount() {
            return displayOrder.size();
        }

        @Override
        public Object getItem(int i) {
            return getChildAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_report_column_sort, parent, false);
            }

            GridChartTemplate.Child child = getChildAt(position);

            CheckBox displayBox = (CheckBox) convertView.findViewById(R.id.report_column_display);
            // The old listener is removed before setChecked, so setting up a recycled row does not
            // write its state into another child.
            displayBox.setOnCheckedChangeListener(null);
            displayBox.setChecked(child.enableDisplay);
            displayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GridChartTemplate.Child child = getChildAt(position);
                    child.enableDisplay = isChecked;
                }
            });

            CheckBox fixBox = (CheckBox) convertView.findViewById(R.id.report_column_fix);
            fixBox.setOnCheckedChangeListener(null);
            fixBox.setChecked(child.isFix);
            fixBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 找到第一个非锁定列位置
                    int firstNonFix = position;
                    // If every column is locked, no unlocked row is found and firstNonFix stays
                    // equal to position, so nothing moves.
                    for (int i = 0; i < getCount(); i++) {
                        GridChartTemplate.Child child = getChildAt(i);
                        if (!child.isFix) {
                            firstNonFix = i;
                            break;
                        }
                    }

                    // The flag changes before the move, so moveColumn checks the column's new lock
                    // state.
                    getChildAt(position).isFix = isChecked;

                    if (position == firstNonFix) {
                        return;
                    }

                    int pos = position;
                    // Example: with rows [L, L, L, U, U], firstNonFix is 3. Unlocking row 1 moves
                    // it to row 2, the end of the locked block. Locking row 4 moves it to row 3,
                    // the start of the unlocked block.
                    if (pos < firstNonFix) {
                        // 如果该列的位置在锁定列前面，将该列移动到第一个非锁定列前面
                        pos = firstNonFix - 1;
                    } else {
                        // 如果该列位置在非锁定列后面，将该列移动到第一个非锁定列
                        pos = firstNonFix;
                    }
                    // If the move is refused, the lock change already made stays, but the rows
                    // keep their order.
                    if (moveColumn(position, pos)) {
                        notifyDataSetChanged();
                    }
                }
            });

            TextView textView = (TextView) convertView.findViewById(R.id.report_cell_name);
            textView.setText(child.name);

            return convertView;
        }
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Dropping a row onto its own place does nothing.
            if (from == to) {
                return;
            }
            if (moveColumn(from, to)) {
                columnAdapter.notifyDataSetChanged();
            }
        }
    };

    // 保存模板
    private void saveTemplate() {
        // Positions 0 to n-1 are written in display order, so the stored template keeps the user's
        // order.
        final int size = displayOrder.size();
        for (int i = 0; i < size; i++) {
            int index = displayOrder.get(i);
            GridChartTemplate.Child item = template.getChild(index);
            item.position = i;
        }

        ReportTemplateStore.saveTemplate(getActivity(), reportGuid, template);
    }

    private void setTemplate(GridChartTemplate template) {
        this.template = template;
        // Sorting comes first, so the starting identity order 0 to n-1 follows the sorted
        // children.
        this.template.sort();

        displayOrder.clear();
        final int childesCount = this.template.getChildesCount();
        for (int i = 0; i < childesCount; i++) {
            displayOrder.add(i);
        }
    }

    /**
     * Returns false and leaves the order alone when a move would put an unlocked column on a
     * locked row going up, or a locked column on an unlocked row going down.
     */
    private boolean moveColumn(int from, int to) {
        int item = displayOrder.get(from);

        if (from > to) {
            // 从后向前拖动
            int toItem = displayOrder.get(to);
            if (!template.getChild(item).isFix && template.getChild(toItem).isFix) {
                // 非锁定列禁止移动到锁定列
                return false;
            }
        } else {
            // 从前向后拖动
            int toItem = displayOrder.get(to);
            if (template.getChild(item).isFix && !template.getChild(toItem).isFix) {
                // 锁定列禁止移动到非锁定列
                return false;
            }
        }

        // Remove-then-insert puts the item at index to. For example, [a, b, c, d] with
        // moveColumn(0, 2) gives [b, c, a, d].
        displayOrder.remove(from);
        displayOrder.add(to, item);
        return true;
    }

    public interface TemplateActionListener {
        void onTemplateChanged();

        void onCancel();

    }

    private TemplateActionListener actionListener;

    public void setActionListener(TemplateActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        columnAdapter = new ReportColumnAdapter(getActivity());
        // listView comes from onCreateView, which runs before onActivityCreated.
        listView.setDropListener(dropListener);
        listView.setAdapter(columnAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present and hold a template under "report_template"; a null template
        // makes setTemplate throw when it calls sort.
        Bundle bundle = getArguments();

        title = bundle.getString("report_title");
        reportGuid = bundle.getString("report_guid");

        GridChartTemplate template = bundle.getParcelable("report_template");
        this.setTemplate(template);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report_column_sort, container, false);
        listView = (DragSortListView) root.findViewById(android.R.id.list);
        DragSortController controller = new DragSortController(listView);
        // Gives the floating row a white background while it is being dragged.
        controller.setBackgroundColor(0xFFFFFFFF);
        listView.setFloatViewManager(controller);
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });
        root.findViewById(R.id.save_report_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The template is stored before the listener is told, so a listener that reloads
                // reads the saved version.
                saveTemplate();
                if (actionListener != null) {
                    actionListener.onTemplateChanged();
                }
            }
        });
        root.findViewById(R.id.remove_report_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing deletes only the stored copy; the edits held in this fragment are not
                // saved.
                ReportTemplateStore.removeTemplate(getActivity(), reportGuid);
                if (actionListener != null) {
                    actionListener.onTemplateChanged();
                }
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
