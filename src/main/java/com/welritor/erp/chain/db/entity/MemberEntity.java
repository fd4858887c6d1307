/*
 * Extends the contact entity with member data: an ERP guid, a creation date and timestamp, member
 * points, a de-duplicated label list, and a phone number kept in the inherited fields map under
 * "field_phone". jsonToEntity builds a member from a JSON node, and both the four-argument
 * constructor and setName refill the pinyin element that getSectionName reads, so the section
 * letter follows the current name.
 */
package com.welritor.erp.chain.db.entity;

import android.text.TextUtils;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.hyphenate.chatuidemo.core.SearchElement;
import com.hyphenate.chatuidemo.db.entity.ContactsEntity;
import com.welritor.erp.chain.im.pinyin.PinYinUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberEntity extends ContactsEntity {
    private final List<String> labels = new ArrayList<String>();
    private PinYinUtils.PinYinElement pinyinElement = new PinYinUtils.PinYinElement();
    private SearchElement searchElement = new SearchElement();
    private Long created;
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private String createDate;
    private String erpGuid;
    private int memberPoints;

    public MemberEntity() {
    }

    /**
     * primaryId is stored lower-cased while erpGuid keeps the original text, so "AbC" gives
     * primaryId "abc" and erpGuid "AbC"; a null primaryId throws NullPointerException.
     */
    public MemberEntity(String primaryId, String name, String avatar, int memberPoints) {
        this.id = 0L;
        this.primaryId = primaryId.toLowerCase();
        this.erpGuid = primaryId;
        this.name = name;
        this.avatar = avatar;
        this.memberPoints = memberPoints;
        PinYinUtils.fillPinYin(name, pinyinElement);
    }

    /**
     * Returns null when the node is null, has no guid key or the guid is empty. Otherwise name,
     * description, MOBILEPHONE and createdate must all exist or asText on a missing key throws;
     * description becomes the avatar, points start at 0 and created is the caller's timestamp.
     */
    public static MemberEntity jsonToEntity(JsonNode jsonNode, long created) {
        MemberEntity entity = null;
        if (jsonNode != null && jsonNode.has("guid")) {
            String guid = jsonNode.get("guid").asText();
            if (!TextUtils.isEmpty(guid)) {
                String text = jsonNode.get("name").asText();
                String avatar = jsonNode.get("description").asText();
                String mobilephone = jsonNode.get("MOBILEPHONE").asText();
                entity = new MemberEntity(guid, text, avatar, 0);
                entity.setERPGuid(guid);
                entity.setPhone(mobilephone);
                entity.setCreateDate(jsonNode.get("createdate").asText());
                entity.setCreated(created);
            }
        }
        return entity;
    }

    /**
     * Duplicates, compared with equals, are skipped, so the list keeps first-insertion order with
     * each label once.
     */
    public void addLabel(String label) {
        int index = labels.indexOf(label);
        if (index < 0) {
            labels.add(label);
        }
    }

    /**
     * Prefers the phone; with no phone it shows createDate after the registration-date prefix, and
     * with neither it returns an empty string.
     */
    @Override
    public CharSequence createDesc() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            if (!TextUtils.isEmpty(createDate)) {
                phone = String.format("注册日期:%s", createDate);
            } else {
                phone = "";
            }
        }
        return phone;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Long getCreated() {
        return created;
    }

    public String getERPGuid() {
        return erpGuid;
    }

    public List<String> getLabels() {
        return labels;
    }

    /**
     * Joins labels with ";" and drops the final separator: [a, b] gives "a;b", and an empty list
     * gives "".
     */
    public String getLabelsStr() {
        StringBuilder sb = new StringBuilder();
        for (String i : labels) {
            sb.append(i).append(";");
        }
        String text = sb.toString();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    public int getMemberPoints() {
        return memberPoints;
    }

    public String getPhone() {
        final String fieldPhone = "field_phone";
        return fields.get(fieldPhone);
    }

    public PinYinUtils.PinYinElement getPinyinElement() {
        return pinyinElement;
    }

    @Override
    public String getPrimaryId() {
        return super.getPrimaryId();
    }

    public SearchElement getSearchElement() {
        return searchElement;
    }

    /**
     * First character of the pinyin, for example "zhang" gives "z"; an empty or null pinyin gives
     * "".
     */
    public String getSectionName() {
        return TextUtils.isEmpty(pinyinElement.pinyin) ? "" : pinyinElement.pinyin.substring(0, 1);
    }

    /**
     * True only when the "field_phone" key exists and its value is non-empty.
     */
    public boolean hasPhone() {
        final String fieldPhone = "field_phone";
        return fields.containsKey(fieldPhone) ? !TextUtils.isEmpty(fields.get(fieldPhone)) : false;
    }

    public boolean isDeleted() {
        return false;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public void setERPGuid(String erpGuid) {
        this.erpGuid = erpGuid;
    }

    /**
     * Replaces all labels: "a;b;a" gives [a, b]. String.split keeps empty pieces between
     * separators, so "a;;b" also adds an empty label, while trailing separators add nothing.
     */
    public void setLabels(String labels) {
        this.labels.clear();
        if (!TextUtils.isEmpty(labels)) {
            String[] ss = labels.split(";");
            for (String label : ss) {
                addLabel(label);
            }
        }
    }

    /**
     * Refills the pinyin after the name changes so getSectionName stays in step with the name.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        PinYinUtils.fillPinYin(name, pinyinElement);
    }

    public void setPhone(String phone) {
        final String fieldPhone = "field_phone";
        fields.put(fieldPhone, phone);
    }
}
