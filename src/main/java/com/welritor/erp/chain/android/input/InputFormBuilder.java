/*
 * Turns a JSON array of groups into typed input items, builds one form cell per item into a
 * LinearLayout, and later reads the entered values back in the same order. loadFromJson fills the
 * shared groups list and itemsByGroup map and then notifies the listener. addCells walks that
 * state group by group and item by item, picking a cell class from each item's type. collectValues
 * walks the same order again and pairs each cell's Bundle with its item's readValue. Both later
 * calls depend on loadFromJson having run first, and collectValues depends on child positions
 * still matching the cells addCells added.
 */
package com.welritor.erp.chain.android.input;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.android.input.model.ChoiceInput;
import com.welritor.erp.chain.android.input.model.DimenInput;
import com.welritor.erp.chain.android.input.model.ImageInput;
import com.welritor.erp.chain.android.input.model.InputGroup;
import com.welritor.erp.chain.android.input.model.InputItem;
import com.welritor.erp.chain.android.input.model.RangeInput;
import com.welritor.erp.chain.android.input.model.TextInput;
import com.welritor.erp.chain.android.input.model.WordCardInput;
import com.welritor.erp.chain.android.input.cell.InputTagCell;
import com.welritor.erp.chain.android.input.cell.TitleFrameImageInputCell;
import com.welritor.erp.chain.android.input.cell.TitleImageInputCell;
import com.welritor.erp.chain.android.input.cell.TitleInputCell;
import com.welritor.erp.chain.android.input.cell.TitleMultiFrameInputCell;
import com.welritor.erp.chain.android.input.cell.TitleTextInputCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InputFormBuilder {
    /**
     * Groups in the order they appear in the JSON; this order fixes the order in which addCells
     * creates cells and collectValues reads them.
     */
    private final List<InputGroup> groups;
    /**
     * Maps each group key to that group's parsed items. If two groups share a key, the later put
     * replaces the earlier list, so both entries in groups then point to the same items.
     */
    private final HashMap<String, List<InputItem>> itemsByGroup;

    /**
     * May be null; loadFromJson checks before calling it.
     */
    private final DataChangedListener listener;


    /**
     * Called once at the end of each loadFromJson, after groups and items have been replaced.
     */
    public interface DataChangedListener {
        void onDataChanged();
    }

    public InputFormBuilder(DataChangedListener listener) {
        groups = new ArrayList<>();
        itemsByGroup = new HashMap<>();
        this.listener = listener;
    }

    /**
     * Returns one value per cell, in child order, each produced by the matching item's readValue.
     * Every child from index 1 on must implement ValueHolder, or the cast throws. The groups'
     * item lists together need at least childCount - 1 entries. Example: 4 children give 3 values,
     * read from items 0, 1 and 2.
     */
    public Object collectValues(LinearLayout layoutForm) {
        List<Object> result = new ArrayList<>();
        final int childCount = layoutForm.getChildCount();
        int dataIndex = 0;
        // children from index 1 on are matched against the items of all groups, in addCells order
        List<InputItem> items = new ArrayList<>();
        for (InputGroup group : groups) {
            items.addAll(itemsByGroup.get(group.getKey()));
        }
        for (int i = 1; i < childCount; i++) {
            ValueHolder cell = (ValueHolder) layoutForm.getChildAt(i);
            // With more children than items, get(dataIndex) throws.
            // dataIndex is always i - 1, so child 1 reads item 0.
            InputItem item = items.get(dataIndex);
            result.add(item.readValue(cell.getValue()));
            dataIndex++;
        }
        return result;
    }

    /**
     * Appends one full-width, wrap-height cell to linearLayout for each item, groups in list order
     * and items in list order within a group. The cell class and its setup are chosen by matching
     * the item type's name against the same strings parseItems accepts. Nothing is removed from
     * the layout first, so a second call appends a second set of cells. Each item needs a non-null
     * caption, since toString is called on it.
     */
    public void addCells(Context context, LinearLayout linearLayout) {
        for (int groupIndex = 0, count = groups.size(); groupIndex < count; groupIndex++) {
            InputGroup group = groups.get(groupIndex);
            // Not null for groups added by loadFromJson, because every group key is put into the
            // map there.
            List<InputItem> items = itemsByGroup.get(group.getKey());
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                InputItem inputItem = items.get(itemIndex);
                InputType type = inputItem.getType();
                if (TextUtils.equals("TEXT", type.name())) {
                    TextInput textInput = (TextInput) inputItem;
                    TitleInputCell cell = new TitleInputCell(context);
                    linearLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    cell.setTitleDividerNumeric(textInput.getCaption().toString(), false, textInput.getNumeric());
                } else if (TextUtils.equals("TEXT_DIMEN", type.name())) {
                    DimenInput dimenInput = (DimenInput) inputItem;
                    TitleTextInputCell cell = new TitleTextInputCell(context);
                    linearLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    cell.setData(inputItem.getCaption().toString(), dimenInput.getOptions(), false);
                } else if (TextUtils.equals("TEXT_IMAGE", type.name())) {
                    TitleImageInputCell cell = new TitleImageInputCell(context);
                    linearLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Image items carry no options, so only the title is set and no cast is
                    // needed.
                    cell.setTitleAndDivider(inputItem.getCaption().toString(), false);
                } else if (TextUtils.equals("TEXT_WORDCARD", type.name())) {
                    WordCardInput wordCardInput = (WordCardInput) inputItem;
                    InputTagCell cell = new InputTagCell(context);
                    linearLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    cell.setData(inputItem.getCaption().toString(), wordCardInput.getOptions(), false);
                } else if (TextUtils.equals("TEXT_RANGE", type.name())) {
                    RangeInput rangeInput = (RangeInput) inputItem;
                    TitleFrameImageInputCell cell = new TitleFrameImageInputCell(context);
                    // The range cell gets its hint and the value array parsed from "data" before
                    // it is added to the layout; for parsed items the hint equals the caption.
                    cell.setDialogItems(rangeInput.getHint(), rangeInput.getValues());
                    linearLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    cell.setTitleAndDivider(inputItem.getCaption().toString(), false);
                } else if (TextUtils.equals("TEXT_CHOICE", type.name())) {
                    ChoiceInput choiceInput = (ChoiceInput) inputItem;
                    TitleMultiFrameInputCell cell = new TitleMultiFrameInputCell(context);
                    linearLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The count passed first is the size of the same options list, for example 3
                    // for ["a","b","c"].
                    cell.setOptions(context, choiceInput.getOptions().size(), inputItem.getCaption().toString(), choiceInput.getOptions(), false);
                }
            }
        }
    }

    /**
     * Replaces all state from a JSON array whose elements are group objects with "key", "caption"
     * and an "items" array. Because both collections are cleared first, a second call discards the
     * earlier groups instead of merging with them. Example:
     * [{"key":"g","caption":"G","items":[{"type":"TEXT","key":"k","caption":"Name","num":true}]}]
     * leaves one group g mapped to a single TextInput, so a following addCells adds one cell.
     */
    public void loadFromJson(JsonNode jsonNode) {
        groups.clear();
        itemsByGroup.clear();
        for (int i = 0, count = jsonNode.size(); i < count; i++) {
            JsonNode groupNode = jsonNode.get(i);
            InputGroup group = parseGroup(groupNode);
            groups.add(group);
            JsonNode itemsNode = groupNode.get("items");
            List<InputItem> items = parseItems(itemsNode);
            itemsByGroup.put(group.getKey(), items);
        }
        // The listener fires only after every group has been parsed, so it sees the complete new
        // state.
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Reads only "key" and "caption"; loadFromJson parses the group's items separately.
     */
    protected InputGroup parseGroup(JsonNode jsonNode) {
        InputGroup group = new InputGroup(jsonNode.get("key").asText());
        group.setCaption(jsonNode.get("caption").asText());
        return group;
    }

    /**
     * Copies each element of the "data" array as text into the options list, keeping its order; an
     * empty array gives an empty list. The cast to ArrayNode throws if "data" is present but is
     * not an array.
     */
    public DimenInput parseDimen(JsonNode jsonNode) {
        String key = jsonNode.get("key").asText();
        DimenInput dimen = new DimenInput(key);
        ArrayNode arrayNode = (ArrayNode) jsonNode.get("data");
        List<String> data = new ArrayList<>();
        for (int i = 0; i < arrayNode.size(); i++) {
            data.add(arrayNode.get(i).asText());
        }
        dimen.setOptions(data);
        dimen.setCaption(jsonNode.get("caption").asText());
        return dimen;
    }

    /**
     * Image items keep only their key and caption.
     */
    public ImageInput parseImage(JsonNode jsonNode) {
        String key = jsonNode.get("key").asText();
        ImageInput image = new ImageInput(key);
        image.setCaption(jsonNode.get("caption").asText());
        return image;
    }

    /**
     * asBoolean turns the "num" node into the numeric flag; the text "yes", for example, gives
     * false.
     */
    public TextInput parseText(JsonNode jsonNode) {
        String key = jsonNode.get("key").asText();
        TextInput textInput = new TextInput(key);
        textInput.setNumeric(jsonNode.get("num").asBoolean());
        textInput.setCaption(jsonNode.get("caption").asText());
        return textInput;
    }

    /**
     * Built the same way as parseDimen: the text values of "data" become the options, in order.
     */
    public WordCardInput parseWordCard(JsonNode jsonNode) {
        String key = jsonNode.get("key").asText();
        WordCardInput wordCard = new WordCardInput(key);
        ArrayNode arrayNode = (ArrayNode) jsonNode.get("data");
        List<String> data = new ArrayList<>();
        for (int i = 0; i < arrayNode.size(); i++) {
            data.add(arrayNode.get(i).asText());
        }
        wordCard.setOptions(data);
        wordCard.setCaption(jsonNode.get("caption").asText());
        return wordCard;
    }

    /**
     * Unlike the list-based parsers, stores "data" as a String array sized to the array node.
     * "caption" fills both the hint shown by the range cell and the caption.
     */
    public RangeInput parseRange(JsonNode jsonNode) {
        String key = jsonNode.get("key").asText();
        RangeInput range = new RangeInput(key);
        ArrayNode arrayNode = (ArrayNode) jsonNode.get("data");
        String[] data = new String[arrayNode.size()];
        for (int i = 0; i < arrayNode.size(); i++) {
            data[i] = arrayNode.get(i).asText();
        }
        range.setHint(jsonNode.get("caption").asText());
        range.setValues(data);
        range.setCaption(jsonNode.get("caption").asText());
        return range;
    }

    /**
     * Options come from "data" in order; addCells later passes their count, so an empty array
     * gives a choice cell with zero options.
     */
    public ChoiceInput parseChoice(JsonNode jsonNode) {
        String key = jsonNode.get("key").asText();
        ChoiceInput choice = new ChoiceInput(key);
        ArrayNode arrayNode = (ArrayNode) jsonNode.get("data");
        List<String> data = new ArrayList<>();
        for (int i = 0; i < arrayNode.size(); i++) {
            data.add(arrayNode.get(i).asText());
        }
        choice.setOptions(data);
        choice.setCaption(jsonNode.get("caption").asText());
        return choice;
    }

    /**
     * Maps each item object to a model by its "type" string. A type outside the six handled
     * strings is skipped, so it gets neither a cell nor a slot in collectValues. Example: the
     * types TEXT, FOO and TEXT_CHOICE give a two-item list.
     */
    protected List<InputItem> parseItems(JsonNode jsonNode) {
        List<InputItem> result = new ArrayList<>();
        int count = jsonNode.size();
        for (int i = 0; i < count; i++) {
            JsonNode itemNode = jsonNode.get(i);
            String typeStr = itemNode.get("type").asText();
            if (TextUtils.equals("TEXT", typeStr)) {
                TextInput textInput = parseText(itemNode);
                result.add(textInput);
            } else if (TextUtils.equals("TEXT_DIMEN", typeStr)) {
                DimenInput dimen = parseDimen(itemNode);
                result.add(dimen);
            } else if (TextUtils.equals("TEXT_IMAGE", typeStr)) {
                ImageInput image = parseImage(itemNode);
                result.add(image);
            } else if (TextUtils.equals("TEXT_WORDCARD", typeStr)) {
                WordCardInput wordCard = parseWordCard(itemNode);
                result.add(wordCard);
            } else if (TextUtils.equals("TEXT_RANGE", typeStr)) {
                RangeInput range = parseRange(itemNode);
                result.add(range);
            } else if (TextUtils.equals("TEXT_CHOICE", typeStr)) {
                ChoiceInput choiceInput = parseChoice(itemNode);
                result.add(choiceInput);
            }
        }
        return result;
    }
}
