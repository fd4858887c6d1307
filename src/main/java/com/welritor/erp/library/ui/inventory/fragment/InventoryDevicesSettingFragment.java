/*
 * Dialog that asks the server for the device list (CloudInventoryFacade GetDevices) once the
 * activity is created and shows it as a multi-choice list. OK passes the checked entries to the
 * SelectionListener and then dismisses the dialog. The cookie is read from the arguments in
 * onCreate, and the pending request is kept so onDestroy can cancel it.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.ArrayList;

public class InventoryDevicesSettingFragment extends DialogFragment {
  private String cookie;
  private ListView listView;
  private ArrayList<String> devices;
  private SelectionListener callback;
  private FacadeRetryRequest request;
  /**
   * Takes the first column of each row as a string. A null table gives an empty list, and the
   * error path relies on this to show no devices.
   */
  private ArrayList<String> parseDevices(RCPDataTable table) {
    ArrayList<String> devices = new ArrayList<>();

    if (table != null) {
      int count = table.RowsCount();
      Object value;
      for (int r = 0; r < count; r++) {
        value = CellFormatter.getCellValue(table, r, 0);
        devices.add(CellFormatter.toStringSafe(value));
      }
    }

    return devices;
  }

  /**
   * With no callback set it does nothing, and the dialog stays open. Checked positions are matched
   * by index against devices, which lines up because the adapter was built from the same list.
   */
  private void submitSelection() {
    if (callback != null) {
      ArrayList<String> selectedDevices = new ArrayList<>();
      SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

      int count = devices.size();
      for (int i = 0; i < count; i++) {
        // Positions that were never checked read as false and are skipped.
        if (checkedItems.get(i)) {
          selectedDevices.add(devices.get(i));
        }
      }
      callback.onSelected(selectedDevices);
      dismiss();
    }
  }

  private void showDeviceList(ArrayList<String> devices) {

    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout
        .simple_list_item_multiple_choice, devices);

    listView.setAdapter(adapter);
  }

  /**
   * Keeps the request in a field so onDestroy can cancel it. The result arrives through onSuccess,
   * which casts it to RCPDataTable and passes it to handleTable.
   */
  private void loadDevices() {
    HttpRequestParams params = new HttpRequestParams("CloudInventoryFacade", "GetDevices", null);
    request = ErpRequests.request(getActivity(), cookie,
        params, new Listener() {

          public void handleTable(RCPDataTable table) {
            devices = parseDevices(table);
            showDeviceList(devices);
          }

          @Override
          public void onError(NetroidError error) {
            // On failure an empty list is still installed, so devices is non-null and the list
            // shows no entries.
            MessageDialogs.showExceptionToast(getActivity(), error);
            devices = parseDevices(null);
            showDeviceList(devices);
          }

          @Override
          public void onSuccess(Object o) {
            handleTable((RCPDataTable) o);
          }

        });
  }

  public void setCallback(SelectionListener callback) {
    this.callback = callback;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().setTitle("盘点机设置");
    // Loading starts here; listView was bound in onCreateView, which runs earlier.
    loadDevices();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    cookie = getArguments().getString("cookie");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_inventory_devices_setting, container, false);

    listView = (ListView) view.findViewById(android.R.id.list);
    listView.setItemsCanFocus(false);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // OK needs at least one checked row; otherwise a toast is shown and the dialog stays open.
        if (listView.getCheckedItemCount() <= 0) {
          Toast.makeText(getActivity(), "请最少选择一项", Toast.LENGTH_SHORT).show();
        } else {
          submitSelection();
        }
      }
    });

    return view;
  }

  @Override
  public void onDestroy() {
    if (request != null) {
      request.cancel();
    }
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Receives the device strings of the checked rows in list order.
   */
  public interface SelectionListener {
    void onSelected(ArrayList<String> devices);
  }

}
