/*
 * Shows a dialog for editing one POS cart line, loaded from the local database by the id in its
 * arguments, and then saves, discards or removes it. onCreate reads the arguments. onCreateView
 * inflates the layout and wires the buttons. onActivityCreated loads the entity and fills the
 * views, so cartGoods stays null until then. The inner MonitorCodeAdapter shows either a single
 * quantity editor row or one row per monitor code, depending on the entity's isMonitor flag, and
 * it writes edits straight into the shared cartGoods instance. saveChanges validates the edits,
 * copies quantity, price and codes onto that entity and passes it to
 * PosCartHelper.updateCartGoods.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCartGoodsDao;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.ui.SearchUtils;
import com.welritor.erp.library.ui.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PosGoodsModifyFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Row id from the "goodsitem_id" argument; it stays -1 when the argument is absent.
     */
    private int goodsId;
    /**
     * Set from "pos_change_price"; it only decides whether the price field is editable.
     */
    private boolean changePrice = false;
    /**
     * Set in onActivityCreated; the adapter and all click handlers read and modify this one
     * instance.
     */
    private PosCartGoodsEntity cartGoods;

    private TextView listTitleView;
    private ListView monitorList;

    private EditText priceEdit;

    private MonitorCodeAdapter adapter;

    /**
     * Queries the cart-goods table by primary key; greenDAO's unique() yields null when no row
     * matches, and onActivityCreated then dismisses. Block titles are set on the entity here,
     * before fillGoodsInfo reads getBlockTitle and getBlockSubTitle.
     */
    private PosCartGoodsEntity loadCartGoods() {
        if (goodsId < 0) dismiss();
        PosCartGoodsEntity goodsEntity = MessagesStorage.getInstance().openReadableDb().getPosCartGoodsDao().queryBuilder().where(PosCartGoodsDao.Properties.Id.eq(goodsId)).unique();
        PosCartHelper.setBlockTitles(getActivity(), goodsEntity);
        return goodsEntity;
    }

    /**
     * Copies the entity's current values into the header views: quantity via String.valueOf, and
     * price and line total with the currency prefix through PosFormatUtils.
     */
    private void fillGoodsInfo(View fragmentView) {

        ((TextView) fragmentView.findViewById(R.id.goods_item_modify_title)).setText(String.format("营业员：%s", cartGoods.getGroup()));
        BigDecimal currQuantity = cartGoods.getCurrQuantity();
        String currPriceTxt = PosFormatUtils.formatAmount(cartGoods.getCurrPrice(), "￥");
        ((TextView) fragmentView.findViewById(R.id.goods_item_modify_quantity)).setText(String.valueOf(currQuantity));
        ((TextView) fragmentView.findViewById(R.id.goods_item_modify_price)).setText(currPriceTxt);

        ((TextView) fragmentView.findViewById(R.id.goods_item_modify_block_title)).setText(cartGoods.getBlockTitle());
        ((TextView) fragmentView.findViewById(R.id.goods_item_modify_block_subtitle)).setText(cartGoods.getBlockSubTitle());

        String currTotal = PosFormatUtils.formatAmount(cartGoods.getCurrTotal(), "￥");
        ((TextView) fragmentView.findViewById(R.id.goods_item_modify_amount)).setText(currTotal);

        ((TextView) fragmentView.findViewById(R.id.goods_item_modify_employee)).setText(String.format("%s(%s)", cartGoods.employeeName, cartGoods.employeeCode));


        listTitleView = ((TextView) fragmentView.findViewById(R.id.goods_item_list_title));
        // The list caption appears only for goods with monitor codes; otherwise it is cleared.
        listTitleView.setText(cartGoods.isMonitor() ? "此商品已启用监管码" : "");

        monitorList = (ListView) fragmentView.findViewById(android.R.id.list);
        // Lets focusable children inside rows, such as the quantity EditText and its buttons, take
        // focus instead of the row itself.
        monitorList.setItemsCanFocus(true);
    }

    /**
     * Starts PosGoodsDescActivity with dataselect_* extras that name the handler and query type
     * and carry the materiel code as the input filter, plus an empty "dataselect_other" bundle.
     */
    private void openGoodsDetail() {
        PosActivity parentActivity = (PosActivity) getActivity();
        Bundle param = new Bundle();
        param.putString("dataselect_name", String.format("商品[%s]详情", cartGoods.materielName));
        param.putString("dataselect_handlername", "CloudPosFacade");
        param.putString("dataselect_querytype", "PosDataSelectForMateriel");
        param.putString("dataselect_inputinfo", cartGoods.materielCode);
        param.putString("dataselect_empty_text", "无该检索条件的商品信息");
        param.putBundle("dataselect_other", new Bundle());

        Intent detail = new Intent(parentActivity, PosGoodsDescActivity.class);
        detail.putExtras(param);
        startActivity(detail);
    }

    private void bindPriceEdit(View fragmentView) {
        priceEdit = (EditText) fragmentView.findViewById(R.id.goods_item_modify_currprice);
        // The price is editable only when the caller allowed price changes, but it is prefilled
        // either way because saveChanges always parses this field.
        priceEdit.setEnabled(changePrice);
        BigDecimal currPrice = cartGoods.getCurrPrice();
        priceEdit.setText(currPrice.toString());
    }

    private void bindButtons(View fragmentView) {
        fragmentView.findViewById(R.id.goods_item_modify_cancel).setOnClickListener(this);
        fragmentView.findViewById(R.id.goods_item_modify_delete).setOnClickListener(this);
        fragmentView.findViewById(R.id.goods_item_modify_ok).setOnClickListener(this);
    }

    /**
     * Rows whose state is 4 are deleted from the database; after either branch the dialog is
     * dismissed.
     */
    private void removeGoods() {
        int state = cartGoods.state;
        PosCartGoodsDao goodsDao = MessagesStorage.getInstance().openWritableDb().getPosCartGoodsDao();
        if (state == 4) {
            goodsDao.delete(cartGoods);
        } else {
            //其他状态不直接删除，改为更新状态标记
            cartGoods.state = 8;
            goodsDao.update(cartGoods);
        }
        dismiss();
    }

    /**
     * Checks the price text with SearchUtils.isValidNumber and shows a toast on failure; the
     * entity is not touched here.
     */
    private boolean validatePrice() {
        String currPriceTxt = priceEdit.getText().toString();
        if (!SearchUtils.isValidNumber(currPriceTxt)) {
            ToastUtils.show(getActivity(), "商品价格输入不符合规则");
            return false;
        }
        return true;
    }

    /**
     * The order of steps matters. The price is validated first. An emptied monitor-code list then
     * diverts to a confirmation. Next, quantity (non-monitor goods only), price and codes are
     * applied, and only then is the entity handed to PosCartHelper.updateCartGoods and the dialog
     * closed.
     */
    private void saveChanges() {
        if (!validatePrice()) return;

        // getCount is 1 for goods without monitor codes, so this branch is reached only when a
        // monitored item has no codes left, for example after its last code was deleted.
        if (adapter.getCount() <= 0) {
            new AlertDialog.Builder(getActivity())
                    .setIconAttribute(android.R.attr.alertDialogIcon).setMessage("已经移除商品所有数量，是否删除此商品?")
                    .setPositiveButton("删除商品", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming removes the whole item through the same state-dependent
                            // path as the delete button.
                            removeGoods();
                        }
                    })
                    .setNegativeButton("放弃修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Declining closes both the alert and this fragment without calling
                            // updateCartGoods.
                            closeDialog();
                        }
                    })
                    .setCancelable(true)
                    .create().show();
            // Returns so nothing below runs while the confirmation is open.
            return;
        }

        if (!cartGoods.isMonitor()) {
            // quantityText is filled by the row's TextWatcher; an invalid entry aborts the whole
            // save with a toast.
            String currQuantityTxt = adapter.getQuantityText();
            if (!SearchUtils.isValidNumber(currQuantityTxt)) {
                ToastUtils.show(getActivity(), "商品数量输入不符合规则");
                return;
            }
            BigDecimal currQuantity = PosFormatUtils.parseDecimal(currQuantityTxt);
            cartGoods.updateCurrQuantity(currQuantity);
        }

        //check price
        BigDecimal currPrice = PosFormatUtils.parseDecimal(priceEdit.getText().toString());
        if (currPrice != cartGoods.getCurrPrice()) {
            cartGoods.updateCurrPrice(currPrice);
        }
        if (cartGoods.isMonitor()) {
            // For monitored goods, the adapter's list, minus any codes deleted in this dialog,
            // becomes the entity's code list.
            cartGoods.setMaterielMonitorCodes(adapter.getMonitorCodes());
        }

        PosCartHelper.updateCartGoods(cartGoods);
        dismiss();
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("编辑");

        // Loading happens here rather than in onCreate so that getView() already returns the
        // inflated layout; the adapter is created only after cartGoods exists, because its
        // getCount and getView read it.
        cartGoods = loadCartGoods();
        if (cartGoods == null) {
            dismiss();
        } else {
            View fragmentView = getView();
            fillGoodsInfo(fragmentView);
            bindPriceEdit(fragmentView);
            adapter = new MonitorCodeAdapter(cartGoods);
            monitorList.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goods_item_modify_cancel:
                closeDialog();
                break;
            case R.id.goods_item_modify_delete:
                removeGoods();
                break;
            case R.id.goods_item_modify_ok:
                saveChanges();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // -1 marks a missing id; loadCartGoods checks for a negative value.
        goodsId = arguments.getInt("goodsitem_id", -1);
        changePrice = arguments.getBoolean("pos_change_price", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_layout_pos_goods_modify, container, false);

        // cartGoods is null until onActivityCreated loads it, and it stays null if no row matched,
        // so a tap is ignored in those cases.
        fragmentView.findViewById(R.id.goods_item_modify_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartGoods != null) openGoodsDetail();
            }
        });
        bindButtons(fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Backs the ListView with one of two row kinds: a single quantity editor for goods without
     * monitor codes, or one row per monitor code with a delete button. It keeps the code list and
     * the latest quantity text for saveChanges to read.
     */
    private class MonitorCodeAdapter extends BaseAdapter {
        ArrayList<String> monitorCodes;
        private String quantityText;

        public MonitorCodeAdapter(PosCartGoodsEntity cartGoodsEntity) {
            monitorCodes = cartGoodsEntity.getMonitorCodeList();
        }

        public ArrayList<String> getMonitorCodes() {
            return monitorCodes;
        }

        public String getMonitorCode(int position) {
            return monitorCodes.get(position);
        }

        public String getQuantityText() {
            return quantityText;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            // Example: a monitored item with codes [A, B] gives 2 rows, a null list gives 0, and
            // any item without monitor codes gives exactly 1.
            return cartGoods.isMonitor() ? (monitorCodes == null ? 0 : monitorCodes.size()) : 1;
        }

        @Override
        public Object getItem(int position) {
            return getMonitorCode(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row gets the same type, because the mode depends on the entity, not on the
            // position; with getViewTypeCount at 2, the ListView recycles each layout only into
            // rows of the same type.
            return cartGoods.isMonitor() ? 1 : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_pos_goods_modify, parent, false);
                }
                final QuantityViewHolder.QuantityHolder holder = QuantityViewHolder.obtainHolder(convertView);
                // The watcher is attached before the setText below, so setting the initial text
                // already fires afterTextChanged and fills quantityText; otherwise saveChanges and
                // the +/- buttons would have no text to work from.
                holder.quantityEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The raw text is always stored, even when invalid, so saveChanges can
                        // reject it; the entity's quantity changes only for a valid number.
                        quantityText = s.toString();
                        if (SearchUtils.isValidNumber(quantityText)) {
                            BigDecimal currQuantity = PosFormatUtils.parseDecimal(quantityText);
                            cartGoods.updateCurrQuantity(currQuantity);
                        }
                    }
                });
                String currQuantityText = String.valueOf(cartGoods.getCurrQuantity());
                holder.quantityEdit.setText(currQuantityText);
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SearchUtils.isValidNumber(MonitorCodeAdapter.this.quantityText)) {
                            // Adds one to the typed value (for example 2 becomes 3), then writes
                            // the entity's quantity back into the field, which fires the watcher
                            // again.
                            BigDecimal currQuantity = PosFormatUtils.parseDecimal(MonitorCodeAdapter.this.quantityText).add(BigDecimal.ONE);
                            cartGoods.updateCurrQuantity(currQuantity);
                            holder.quantityEdit.setText(String.valueOf(cartGoods.getCurrQuantity()));
                        }
                    }
                });
                holder.decButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SearchUtils.isValidNumber(MonitorCodeAdapter.this.quantityText)) {
                            BigDecimal currQuantity = PosFormatUtils.parseDecimal(MonitorCodeAdapter.this.quantityText).subtract(BigDecimal.ONE);
                            // compareTo returns 1 only when the result is strictly above zero, so
                            // 1 stays 1 while 2.5 becomes 1.5; otherwise the field is left
                            // unchanged.
                            if (currQuantity.compareTo(BigDecimal.ZERO) == 1) {
                                cartGoods.updateCurrQuantity(currQuantity);
                                holder.quantityEdit.setText(String.valueOf(cartGoods.getCurrQuantity()));
                            }
                        }
                    }
                });
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_pos_goods_modify_monitor, parent, false);
                }
                MonitorViewHolder.MonitorHolder holder = MonitorViewHolder.obtainHolder(convertView);
                holder.codeText.setText(getMonitorCode(position));
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is bound, and notifyDataSetChanged
                        // rebinds every row so later deletes use the shifted positions. The
                        // removal from monitorCodes is what saveChanges later stores.
                        monitorCodes.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

    }

    /**
     * Caches the quantity row's child views in the row's tag, so a recycled convertView skips the
     * findViewById lookups; the first call on a fresh view builds and stores the holder.
     */
    private static class QuantityViewHolder {
        public static QuantityHolder obtainHolder(View v) {
            QuantityHolder holder = (QuantityHolder) v.getTag();
            if (holder == null) {
                holder = new QuantityHolder();
                holder.quantityEdit = (EditText) v.findViewById(R.id.goods_item_modify_currquantity);
                holder.addButton = v.findViewById(R.id.goods_item_modify_currquantity_add);
                holder.decButton = v.findViewById(R.id.goods_item_modify_currquantity_dec);
                v.setTag(holder);
            }
            return holder;
        }

        public static class QuantityHolder {
            public View decButton;
            public View addButton;
            public EditText quantityEdit;
        }
    }

    /**
     * Uses the same tag-based caching for monitor-code rows: the code text and its delete button.
     */
    private static class MonitorViewHolder {
        public static MonitorHolder obtainHolder(View v) {
            MonitorHolder holder = (MonitorHolder) v.getTag();
            if (holder == null) {
                holder = new MonitorHolder();
                holder.codeText = (TextView) v.findViewById(R.id.goods_item_child);
                holder.deleteButton = v.findViewById(R.id.goods_item_child_delete);
                v.setTag(holder);
            }
            return holder;
        }

        public static class MonitorHolder {
            public TextView codeText;
            public View deleteButton;
        }
    }
}
