/*
 * Builds a new-member form from a JSON description and lets InputFormBuilder render it in a scroll
 * view below an action bar. buildUserFormJson assembles one group with six fields as a Jackson
 * tree and serializes it to text. onCreate parses that text back into a tree and passes it to
 * loadFromJson. The builder's data-changed callback adds the cells to the form layout and logs the
 * values collected from it, so the cells are added there rather than directly in onCreate.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.android.input.InputFormBuilder;

import java.io.IOException;

public class CreateNewCustomerActivity extends BaseActionBarActivity {
    /**
     * Assigned before loadFromJson runs, so the data-changed callback can reach it through this
     * field.
     */
    private InputFormBuilder inputForm;

    /**
     * Returns a JSON array holding one group object with key, caption, showHeader and an items
     * array. Every item has key, type, caption and a value object whose inputMode is TEXT. TEXT
     * items also carry a num flag, and choice or range items carry a data array of options. The
     * output starts like
     * [{"key":"user","caption":...,"showHeader":"1","items":[{"key":"userName","type":"TEXT","num":false,...
     */
    private String buildUserFormJson() {
        ArrayNode arrayNode = JacksonMapper.getInstance().createArrayNode();
        ObjectNode groupNode = JacksonMapper.getInstance().createObjectNode();
        groupNode.put("key", "user");
        groupNode.put("caption", "用户信息");
        // showHeader is stored as the string "1", not as a boolean.
        groupNode.put("showHeader", "1");
        ArrayNode items = JacksonMapper.getInstance().createArrayNode();
        ObjectNode user1 = JacksonMapper.getInstance().createObjectNode();
        user1.put("key", "userName");
        user1.put("type", "TEXT");
        // num is false for the name and true for the ID number and the phone fields.
        user1.put("num", false);
        user1.put("caption", "姓名");
        ObjectNode user1Value = JacksonMapper.getInstance().createObjectNode();
        user1Value.put("inputMode", "TEXT");
        user1.set("value", user1Value);
        items.add(user1);

        ObjectNode user2 = JacksonMapper.getInstance().createObjectNode();
        ArrayNode user2Data = JacksonMapper.getInstance().createArrayNode();
        user2Data.add("男");
        user2Data.add("女");
        user2.put("key", "userSex");
        user2.put("type", "TEXT_CHOICE");
        // put with a JsonNode argument stores the array under this key, the same as set does.
        user2.put("data", user2Data);
        user2.put("caption", "性别");
        ObjectNode user2Value = JacksonMapper.getInstance().createObjectNode();
        user2Value.put("inputMode", "TEXT");
        user2.put("value", user2Value);
        items.add(user2);

        ObjectNode user3 = JacksonMapper.getInstance().createObjectNode();
        user3.put("key", "userCardID");
        user3.put("type", "TEXT");
        user3.put("num", true);
        user3.put("caption", "身份证号");
        ObjectNode user3Value = JacksonMapper.getInstance().createObjectNode();
        user3Value.put("inputMode", "TEXT");
        user3.put("value", user3Value);
        items.add(user3);

        ObjectNode user4 = JacksonMapper.getInstance().createObjectNode();
        user4.put("key", "userPhone");
        user4.put("type", "TEXT");
        user4.put("num", true);
        user4.put("caption", "电话");
        ObjectNode user4Value = JacksonMapper.getInstance().createObjectNode();
        user4Value.put("inputMode", "TEXT");
        user4.put("value", user4Value);
        items.add(user4);

        ObjectNode user5 = JacksonMapper.getInstance().createObjectNode();
        ArrayNode user5Data = JacksonMapper.getInstance().createArrayNode();
        user5Data.add("0-17岁");
        user5Data.add("18-26岁");
        user5Data.add("27-35岁");
        user5Data.add("35-50岁");
        user5Data.add("50-80岁");
        user5Data.add("80岁以上");
        user5.put("key", "userAge");
        // Age uses TEXT_RANGE over six ordered brackets, while sex and body shape use TEXT_CHOICE.
        user5.put("type", "TEXT_RANGE");
        user5.put("data", user5Data);
        user5.put("caption", "年龄");
        ObjectNode user5Value = JacksonMapper.getInstance().createObjectNode();
        user5Value.put("inputMode", "TEXT");
        user5.put("value", user5Value);
        items.add(user5);

        ObjectNode user6 = JacksonMapper.getInstance().createObjectNode();
        ArrayNode user6Data = JacksonMapper.getInstance().createArrayNode();
        user6Data.add("偏瘦");
        user6Data.add("标准");
        user6Data.add("偏胖");
        user6.put("key", "userBody");
        user6.put("type", "TEXT_CHOICE");
        user6.put("data", user6Data);
        user6.put("caption", "体型");
        ObjectNode user6Value = JacksonMapper.getInstance().createObjectNode();
        user6Value.put("inputMode", "TEXT");
        user6.put("value", user6Value);
        items.add(user6);

        groupNode.set("items", items);
        arrayNode.add(groupNode);
        // toString writes the tree out as compact JSON text.
        return arrayNode.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer rootLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        rootLayout.addView(actionBar);
        setContentView(rootLayout, actionBar);

        actionBar.setTitle("新会员");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled; it closes the activity.
                if (id == -1) {
                    CreateNewCustomerActivity.this.finish();
                }
            }
        });
        ScrollView scrollView = new ScrollView(this);
        rootLayout.addView(scrollView, LayoutHelper.createLinear
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final LinearLayout formLayout = new LinearLayout(this);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        // The form sits inside the ScrollView so forms taller than the screen can scroll.
        scrollView.addView(formLayout, LayoutHelper.createLinear
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

        inputForm = new InputFormBuilder(new InputFormBuilder.DataChangedListener() {
            @Override
            public void onDataChanged() {
                // Each change adds cells to formLayout and then reads the values back from that
                // same layout.
                inputForm.addCells(CreateNewCustomerActivity.this, formLayout);
                Log.i("111111", inputForm.collectValues(formLayout).toString());
            }
        });
        String json = buildUserFormJson();
        JsonNode data = null;
        // If parsing throws, the stack trace is printed and data stays null, and it is still
        // passed to loadFromJson.
        try {
            data = JacksonMapper.getInstance().readTree(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        inputForm.loadFromJson(data);

    }
}
