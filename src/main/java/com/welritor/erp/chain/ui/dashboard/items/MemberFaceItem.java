/*
 * Turns a member's JSON record into three styled text blocks, on top of the key and value kept by
 * KeyValueItem. The constructor reads the first element of three arrays in value2. Member info
 * values follow a fixed greeting. Comma-separated labels are drawn as bubble image spans.
 * Recent-sale fields are shown as name: value pairs. A block stays null when its array is missing,
 * and each getter turns null into an empty string, so a view can always bind all three.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.components.DataSelectBubble;

import java.io.IOException;
import java.util.Iterator;

public class MemberFaceItem extends KeyValueItem {

    private CharSequence faceInfo;
    private CharSequence labels;
    private CharSequence saleNearly;

    public MemberFaceItem(String key, String value, String value2) {
        super(key, value);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //顾客信息
        builder.append("【欢迎光临】");
        // If value2 cannot be parsed, the exception is swallowed and all three blocks stay null.
        try {
            JsonNode json = JacksonMapper.getInstance().readTree(value2);
            if (json.has("MEMBER_FACE_INFO")) {
                // Only the first record is used; for an empty or non-array node Jackson's get(0)
                // returns null and the block is skipped.
                JsonNode jsonNode = json.get("MEMBER_FACE_INFO").get(0);
                if (jsonNode != null) {
                    Iterator<String> fieldNames = jsonNode.fieldNames();
                    while (fieldNames.hasNext()) {
                        String fieldName = fieldNames.next();
                        String fieldValue = jsonNode.get(fieldName).asText();
                        // Only values are appended here, with no field names, so the info reads as
                        // a run of values separated by two spaces.
                        appendEntry(builder, null, fieldValue);
                    }
                }
            }
            // Set even when the info array is missing, so after a successful parse faceInfo always
            // holds at least the greeting.
            this.faceInfo = builder;

            //会员标签
            if (json.has("MEMBER_FACE_LABELS")) {
                JsonNode jsonNode = json.get("MEMBER_FACE_LABELS").get(0);
                if (jsonNode != null) {
                    String labelsTxt = jsonNode.get("会员标签").asText();
                    if (!TextUtils.isEmpty(labelsTxt)) {
                        // Each comma-separated label becomes its own bubble; e.g. "A,B" gives two
                        // bubbles, each followed by a space.
                        String[] split = labelsTxt.split(",");
                        if (split != null && split.length > 0) {
                            SpannableStringBuilder spanBuilder = new SpannableStringBuilder("");
                            for (String label : split) {
                                DataSelectBubble.BubbleImageSpan bubbleSpan = DataSelectBubble.createBubbleImageSpan(label, R.layout.layout_data_select_bubble, R.drawable.member_label_bubble, 0xff212121);
                                if (bubbleSpan != null) {
                                    // Two placeholder characters carry the image span, which
                                    // covers exactly those two, so the bubble image is drawn in
                                    // place of them; a label whose span is null is dropped.
                                    spanBuilder.append("<<");
                                    spanBuilder.setSpan(bubbleSpan, spanBuilder.length() - 2, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spanBuilder.append(" ");
                                }
                            }
                            this.labels = spanBuilder;
                        }
                    }
                }
            }

            // 近来消费
            if (json.has("MEMBER_FACE_SALE_NEARLY")) {
                SpannableStringBuilder nearlyBuilder = new SpannableStringBuilder();
                JsonNode jsonNode = json.get("MEMBER_FACE_SALE_NEARLY").get(0);
                if (jsonNode != null) {
                    Iterator<String> fieldNames = jsonNode.fieldNames();
                    while (fieldNames.hasNext()) {
                        String fieldName = fieldNames.next();
                        String fieldValue = jsonNode.get(fieldName).asText();
                        // Field names are passed here too, so each entry reads name: value.
                        appendEntry(nearlyBuilder, fieldName, fieldValue);
                    }
                }
                this.saleNearly = nearlyBuilder;
            }
        } catch (IOException e) {
        }
    }

    /**
     * Appends an optional coloured key with a colon, then the value in 0xff212121, then two
     * spaces; a null or empty key writes the value alone.
     */
    private void appendEntry(SpannableStringBuilder builder, String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            SpannableString keySpan = new SpannableString(key + ":");
            TextSpannableStringUtils.setForegroundColorSpan(keySpan, Integer.MIN_VALUE, 0, keySpan.length());
            builder.append(keySpan);
        }

        SpannableString valueSpan = new SpannableString(value);
        TextSpannableStringUtils.setForegroundColorSpan(valueSpan, 0xff212121, 0, valueSpan.length());
        builder.append(valueSpan);
        builder.append("  ");
    }

    public CharSequence getFaceInfo() {
        return faceInfo == null ? "" : faceInfo;
    }

    public CharSequence getLabels() {
        return labels == null ? "" : labels;
    }

    public CharSequence getSaleNearly() {
        return saleNearly == null ? "" : saleNearly;
    }
}
