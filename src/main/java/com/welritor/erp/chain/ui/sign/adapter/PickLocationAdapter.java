/*
 * Location picker list with fixed leading rows. Row 0 is a spacer of headerHeight, row 1 the
 * address header, row 2 a section title, and search results start at row 3; while loading or with
 * no results, a single loading/empty row takes their place. Setting my location or a selected map
 * location schedules a reverse geocode, and onAddressResolved stores the address and redraws the
 * header. The header cell is captured when getView binds row 1, so updateHeader does nothing until
 * then.
 */
package com.welritor.erp.chain.ui.sign.adapter;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.ui.cells.GreySectionCell;
import com.welritor.erp.chain.db.entity.LocationEntity;
import com.welritor.erp.chain.ui.sign.cell.AddressCell;
import com.welritor.erp.chain.ui.sign.cell.LoadingEmptyCell;
import com.welritor.erp.chain.ui.sign.cell.LocationCell;

public class PickLocationAdapter extends LocationAdapter {
    private AddressCell headerCell;

    private int headerHeight;
    private Location myLocation;
    private Location selectedLocation;
    private String address;

    public PickLocationAdapter(Context context) {
        super(context);
    }

    /**
     * The selected map point takes priority over my location. The resolved address is also written
     * into that Location's provider field, so callers can read it back through getProvider.
     */
    private void updateHeader() {
        if (headerCell != null) {
            if (selectedLocation != null) {
                headerCell.setTexts("选择地图标注位置", String.format("(%f,%f)", selectedLocation.getLatitude(), selectedLocation.getLongitude()));
                selectedLocation.setProvider(address);
            } else if (myLocation != null) {
                // Accuracy is cut to a whole number for display, so 12.8 shows as 12.
                headerCell.setTexts("选择我的位置", String.format("已定位,精确度 (%d)", (int) myLocation.getAccuracy()));
                myLocation.setProvider(address);
            } else {
                headerCell.setTexts("选择位置", "定位中...");
            }
        }
    }

    public void setHeaderHeight(int value) {
        headerHeight = value;
    }

    /**
     * A null location only redraws the header and schedules no geocode.
     */
    public void setMyLocation(Location location) {
        myLocation = location;
        if (myLocation != null) {
            scheduleReverseGeocode(new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude()));
        }
        updateHeader();
    }

    @Override
    protected void onAddressResolved(RegeocodeAddress adress) {
        address = adress.getFormatAddress();
        updateHeader();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables the spacer (0), the section title (2), and row 3 when it is the loading/empty
        // row; the loading condition reduces to loading or an empty list.
        return !(position == 2 || position == 0 || (position == 3 && (loading || (!loading && locations.isEmpty()))));
    }

    @Override
    public int getCount() {
        // For example, 5 results and not loading give 3 + 5 = 8 rows; while loading there are
        // always 4 rows whatever the list holds.
        return loading || (!loading && locations.isEmpty()) ? 4 : 3 + locations.size();
    }

    /**
     * Row 3 maps to list index 0; rows 0 to 2 and positions past the last result give null.
     */
    public LocationEntity getLocation(int i) {
        return i > 2 && i < locations.size() + 3 ? locations.get(i - 3) : null;
    }

    @Override
    public Object getItem(int i) {
        return getLocation(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clearing the selection geocodes my location again, so the header address follows whichever
     * point is shown.
     */
    public void setSelectedLocation(Location location) {
        selectedLocation = location;
        if (selectedLocation != null) {
            scheduleReverseGeocode(new LatLonPoint(selectedLocation.getLatitude(), selectedLocation.getLongitude()));
        } else if (myLocation != null) {
            scheduleReverseGeocode(new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude()));
        }
        updateHeader();
    }

    public boolean isUsingMyLocation() {
        return selectedLocation == null;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    @Override
    public int getItemViewType(int i) {
        int type = 0;
        if (i == 0) {
            type = 0;
        } else if (i == 1) {
            type = 1;
        } else if (i == 2) {
            type = 2;
        } else if (loading || (!loading && locations.isEmpty())) {
            type = 4;
        } else {
            type = 3;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        if (type == 0) {
            if (view == null) {
                view = new EmptyCell(context);
            }
            ((EmptyCell) view).setHeight(headerHeight);
        } else if (type == 1) {
            if (view == null) {
                view = new AddressCell(context);
            }
            // Keeps the header cell so later address updates reach it; when a recycled view is
            // bound to row 1, the reference switches to that view.
            headerCell = (AddressCell) view;
            updateHeader();
        } else if (type == 2) {
            if (view == null) {
                view = new GreySectionCell(context);
            }
            ((GreySectionCell) view).setText("或者选择列表中的位置");
        } else if (type == 3) {
            if (view == null) {
                view = new LocationCell(context);
            }
            ((LocationCell) view).setLocation(locations.get(i - 3), true);
        } else if (type == 4) {
            if (view == null) {
                view = new LoadingEmptyCell(context);
            }
            ((LoadingEmptyCell) view).setLoading(loading);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
