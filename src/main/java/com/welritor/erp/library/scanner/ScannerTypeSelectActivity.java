/*
 * Presents the scanner types as a list under a non-clickable warning row and returns the chosen
 * type to the caller. updateItems sets fixed positions: warning 0, then camera, SPP, OBM, OBM
 * system and OBM 7S at 1 to 5. Each type row shows the label and hint at index position minus one
 * in ScanModeLabels. A tap puts the matching type string in the SCANNER_TYPE extra with RESULT_OK
 * and finishes, while back finishes with RESULT_CANCELED. The row order, the label indices and the
 * switch in onListItemClick must all agree.
 */
package com.welritor.erp.library.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.erp.library.ui.base.BaseListActivity;
import com.welritor.erp.library.ui.cells.TextValueCell2;

public class ScannerTypeSelectActivity extends BaseListActivity {
    private int itemCount;
    private int warningRow;
    private int cameraRow;
    private int sppRow;
    private int obmRow;
    private int obmSystemRow;
    private int obm7sRow;

    private TypeSelectAdapter adapter;

    private class TypeSelectAdapter extends BaseFragmentAdapter {

        private Context context;

        public TypeSelectAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Only the warning row is disabled; all five type rows can be clicked.
            return i != warningRow;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell textDetailSettingsCell = (TextDetailSettingsCell) convertView;
                textDetailSettingsCell.setMultilineDetail(true);
                if (position == cameraRow) {
                    // Label index i goes with row i + 1, the same offset onListItemClick removes
                    // when it picks the type string.
                    textDetailSettingsCell.setTextAndValue(ScanModeLabels.modeNames[0],
                            ScanModeLabels.modeHints[0],
                            true);
                } else if (position == sppRow) {
                    textDetailSettingsCell.setTextAndValue(ScanModeLabels.modeNames[1],
                            ScanModeLabels.modeHints[1],
                            true);
                } else if (position == obmRow) {
                    textDetailSettingsCell.setTextAndValue(ScanModeLabels.modeNames[2],
                            ScanModeLabels.modeHints[2],
                            true);
                } else if (position == obmSystemRow) {
                    // Only the OBM system row gets the recommended prefix; its hint is unchanged.
                    textDetailSettingsCell.setTextAndValue("[推荐]" + ScanModeLabels.modeNames[3],
                            ScanModeLabels.modeHints[3],
                            true);
                } else if (position == obm7sRow) {
                    textDetailSettingsCell.setTextAndValue(ScanModeLabels.modeNames[4],
                            ScanModeLabels.modeHints[4],
                            true);
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new TextValueCell2(context);
                }
                TextValueCell2 textCell = (TextValueCell2) convertView;
                if (position == warningRow) {
                    textCell.setValue("请注意选择匹配当前使用设备的条码扫描器类型，避免类型不匹配导致的某些错误!");
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int i) {
            // The warning row uses the wrapping value cell (type 1); every other row uses the
            // two-line detail cell (type 0), and getViewTypeCount returns 2 to match.
            if (i == warningRow) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The positions never change, so this only sets the fixed layout once and refreshes the list;
     * itemCount ends at 6.
     */
    private void updateItems() {
        itemCount = 0;
        warningRow = itemCount++;
        cameraRow = itemCount++;
        sppRow = itemCount++;
        obmRow = itemCount++;
        obmSystemRow = itemCount++;
        obm7sRow = itemCount++;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(int position) {
        // Stays "CAMERA" when position - 1 falls outside 0 to 4, such as the disabled warning row
        // at position 0.
        String scannerType = "CAMERA";
        Intent data = new Intent();
        // the warning row comes first, so type rows start at position 1
        switch (position - 1) {
            case 0:
                scannerType = "CAMERA";
                break;
            case 1:
                scannerType = "SPP";
                break;
            case 2:
                scannerType = "OBM";
                break;
            case 3:
                scannerType = "OBM_SYSTEM";
                break;
            case 4:
                scannerType = "OBM_7S";
                break;
        }
        // ScannerSettingActivity reads this extra after checking request code 0 and RESULT_OK.
        data.putExtra("SCANNER_TYPE", scannerType);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED makes ScannerSettingActivity ignore the reply and keep the current type.
        cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getMyActionBar(), "条码扫描器类型");

        ListView listView = getListView();
        adapter = new TypeSelectAdapter(this);
        listView.setAdapter(adapter);

        updateItems();
    }
}
