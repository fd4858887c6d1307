/*
 * Lists MenuModel names, each with a favorite toggle unless its menutype is 0. setMenuData fills
 * the item list either as given or, when grouping is on, regrouped by initial. In the grouped case
 * it returns the section starts that a SectionWrapperAdapter needs to place its headers, so
 * positions here are inner positions. A toggle click flips the check state and reports the model
 * to the OnFavoriteListener.
 */
package com.welritor.erp.library.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.components.CheckableLinearLayout;
import com.welritor.erp.library.utils.MenuGroupUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set by each setMenuData call; true selects the grouped order of items.
     */
    private boolean grouped = true;
    /**
     * Row order for getView; in grouped mode it holds the groups back to back.
     */
    private final List<MenuModel> items = new ArrayList<MenuModel>();
    private OnFavoriteListener listener;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reports the model's stored isfavorite as 1 or 0, not the new check state. A model that is
     * not a favorite is always reported; a favorite is reported only when the toggle is now
     * unchecked, so checking an existing favorite sends nothing. The model itself is not changed
     * here.
     */
    private void notifyFavoriteChanged(int position, boolean checked) {
        MenuModel model = items.get(position);
        if ((!model.isfavorite || !checked) && listener != null) {
            listener.onFavoriteToggled(model, model.isfavorite ? 1 : 0);
        }
    }

    /**
     * Appends each group to items in the map's iteration order and records where it starts, e.g.
     * groups A with 2 menus and B with 3 give sections (0, A) and (2, B) and five items. Relies on
     * items being empty first, which setMenuData ensures.
     */
    private SectionWrapperAdapter.Section[] buildSections(List<MenuModel> menus) {
        List<SectionWrapperAdapter.Section> sections = new ArrayList<SectionWrapperAdapter.Section>();

        Map<Character, List<MenuModel>> firstLetterGroupList = MenuGroupUtils.groupByInitial(menus);
        for (Map.Entry<Character, List<MenuModel>> entry : firstLetterGroupList.entrySet()) {
            int startPosition = items.size();
            items.addAll(entry.getValue());
            int groupCount = items.size() - startPosition;
            // Empty groups add no section.
            if (groupCount > 0) {
                SectionWrapperAdapter.Section newSection = new SectionWrapperAdapter.Section(startPosition, entry.getKey().toString());
                sections.add(newSection);
            }
        }
        return sections.toArray(new SectionWrapperAdapter.Section[sections.size()]);
    }

    public MenuModel getMenuModel(int position) {
        return items.get(position);
    }

    public void setFavoriteListener(OnFavoriteListener listener) {
        this.listener = listener;
    }

    /**
     * Clears items first, so a null list leaves no items. Only the grouped path returns sections;
     * the flat path and a null list return an empty array. The list is not refreshed here.
     */
    public SectionWrapperAdapter.Section[] setMenuData(List<MenuModel> menuModels, boolean isUsed) {
        grouped = isUsed;
        items.clear();
        if (menuModels != null) {
            if (grouped) {
                return buildSections(menuModels);
            } else {
                items.addAll(menuModels);
            }
        }
        return new SectionWrapperAdapter.Section[0];
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuModel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_menu_favorite, parent, false);
        }
        MenuHolderHelper.MenuHolder holder = MenuHolderHelper.getHolder(convertView);
        MenuModel model = getMenuModel(position);
        holder.title.setText(model.name);
        // Type 0 menus hide the toggle and drop any handler left from a recycled row.
        if (model.menutype == 0) {
            holder.favoriteCheck.setVisibility(View.GONE);
            holder.favoriteCheck.setOnClickListener(null);
        } else {
            holder.favoriteCheck.setVisibility(View.VISIBLE);
            // The position tag lets the shared handler find the model of the row this view shows
            // now.
            holder.favoriteCheck.setTag(position);
            boolean isfavorite = model.isfavorite;
            holder.favoriteCheck.setChecked(isfavorite);
            holder.favoriteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckableLinearLayout layout = (CheckableLinearLayout) v;
                    // The layout is flipped by hand before its new state is read and passed on.
                    layout.setChecked(!layout.isChecked());
                    boolean isChecked = layout.isChecked();
                    Object o = v.getTag();
                    if (o != null) {
                        int position = Integer.parseInt(o.toString());
                        if (position >= 0) {
                            notifyFavoriteChanged(position, isChecked);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    public interface OnFavoriteListener {
        void onFavoriteToggled(MenuModel menu, int favoriteState);
    }

    /**
     * Caches the title and toggle views in the row's tag on first bind.
     */
    private static class MenuHolderHelper {
        public static MenuHolder getHolder(View v) {
            MenuHolder holder = (MenuHolder) v.getTag();
            if (holder == null) {
                holder = new MenuHolder();
                v.setTag(holder);

                holder.title = (TextView) v.findViewById(android.R.id.text1);
                holder.favoriteCheck = (CheckableLinearLayout) v.findViewById(android.R.id.checkbox);
            }
            return holder;
        }

        public static class MenuHolder {
            public TextView title;
            public CheckableLinearLayout favoriteCheck;
        }
    }
}
