/*
 * Groups members into letter sections for a sectioned list. setMembers sorts the list by pinyin
 * and rebuilds two structures: a map from section title to member ids and an ordered list of
 * titles. The row methods read these structures and look each member up again by id. Every section
 * except the last gets one extra divider row after its members, so a position at or past a
 * section's member count is a divider.
 */
package com.welritor.erp.chain.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.adapter.BaseSectionsAdapter;
import com.welritor.android.ui.cells.DividerCell;
import com.welritor.android.ui.cells.LetterSectionCell;
import com.welritor.erp.chain.db.MessageController;
import com.welritor.erp.chain.db.entity.MemberContactEntity;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.im.cell.MemberCell;
import com.welritor.erp.chain.im.pinyin.PinYinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MemberSectionAdapter extends BaseSectionsAdapter {

    private Context context;
    private List<MemberEntity> members;
    /**
     * Holds only primary ids; the member itself is found again in members each time it is needed.
     */
    private HashMap<String, ArrayList<MemberContactEntity>> sections;
    /**
     * Titles in order of first appearance, which follows the pinyin order of the sorted members.
     */
    private ArrayList<String> sectionTitles;

    public MemberSectionAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * 通过ID查找人员信息
     *
     * @param userId 人员ID
     * @return 人员信息
     */
    private MemberEntity findMember(String userId) {
        // Linear scan, so each lookup costs the size of members; null when no member has that id.
        for (MemberEntity member : members) {
            if (TextUtils.equals(member.getPrimaryId(), userId)) {
                return member;
            }
        }
        return null;
    }

    private void rebuildSections() {
        // Sorts the caller's list in place. Pinyin is filled the first time a member is compared
        // and kept on the member, so later sorts reuse it.
        Collections.sort(members, new Comparator<MemberEntity>() {
            @Override
            public int compare(MemberEntity contact1, MemberEntity contact2) {
                if (contact1.getPinyinElement().pinyin == null) {
                    PinYinUtils.fillPinYin(contact1.getName(), contact1.getPinyinElement());
                }
                if (contact2.getPinyinElement().pinyin == null) {
                    PinYinUtils.fillPinYin(contact2.getName(), contact2.getPinyinElement());
                }
                return contact1.getPinyinElement().pinyin.compareToIgnoreCase(contact2.getPinyinElement().pinyin);
            }
        });

        HashMap<String, ArrayList<MemberContactEntity>> sectionResult = new HashMap<>();
        ArrayList<String> sectionTitlesResult = new ArrayList<>();

        for (MemberEntity contact : members) {
            if (contact == null) {
                continue;
            }
            //分组名称取首字符并转大写，为空时使用#
            String section = contact.getSectionName();
            // Only the first character counts and it is upper-cased: a section name of "zhang"
            // gives "Z", and an empty one gives "#".
            if (section.length() > 1) {
                section = section.substring(0, 1);
            }
            if (section.length() == 0) {
                section = "#";
            } else {
                section = section.toUpperCase();
            }
            //格式化分组
            String key = MessageController.getInstance().sectionsToReplace.get(section);
            if (key != null) {
                section = key;
            }
            //查找生成的分组map，如果没有，就去添加一条新的分组，同时在分组列表也添加一条
            ArrayList<MemberContactEntity> arr = sectionResult.get(section);
            // A new title is appended only here, so each title appears once in sectionTitles.
            if (arr == null) {
                arr = new ArrayList<>();
                sectionResult.put(section, arr);
                sectionTitlesResult.add(section);
            }
            arr.add(new MemberContactEntity(contact.getPrimaryId()));
        }

        sections = sectionResult;
        sectionTitles = sectionTitlesResult;
        // 更新列表信息
        notifyDataSetChanged();
    }

    /**
     * Replaces the data and redraws; the given list is the one that gets sorted.
     */
    public void setMembers(List<MemberEntity> contacts) {
        members = contacts;
        rebuildSections();
    }

    @Override
    public Object getItem(int section, int position) {
        // Returns null for a section out of range and for the divider position.
        if (section < sectionTitles.size()) {
            ArrayList<MemberContactEntity> contactIds = sections.get(sectionTitles.get(section));
            if (position < contactIds.size()) {
                return findMember(contactIds.get(position).user_id);
            }
        }
        return null;
    }

    @Override
    public int getSectionCount() {
        return sectionTitles == null ? 0 : sectionTitles.size();
    }

    /**
     * Example: title A with 3 members and title B with 2 give counts 4 and 2, because only A,
     * which is not last, gets a trailing divider.
     */
    @Override
    public int getCountForSection(int section) {
        int count = 0;
        if (section < sectionTitles.size()) {
            count = sections.get(sectionTitles.get(section)).size();
            if (section != sectionTitles.size() - 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup viewGroup) {
        LetterSectionCell letterSectionCell = (LetterSectionCell) view;
        if (view == null) {
            letterSectionCell = new LetterSectionCell(context);
        }
        if (section < sectionTitles.size()) {
            letterSectionCell.setLetter(sectionTitles.get(section));
        } else letterSectionCell.setLetter("");
        return letterSectionCell;
    }

    /**
     * Type 0 is a member row; type 1 is the divider after a section's members.
     */
    @Override
    public int getItemViewType(int section, int position) {
        if (position < sections.get(sectionTitles.get(section)).size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only member rows can be clicked; dividers cannot.
     */
    @Override
    public boolean isRowEnabled(int section, int position) {
        return position < sections.get(sectionTitles.get(section)).size();
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(section, position);
        if (type == 1) {
            if (view == null) {
                view = new DividerCell(context);
                view.setPadding(AndroidUtilities.dp(72), 0, AndroidUtilities.dp(28), 0);
            }
        } else if (type == 0) {
            if (view == null) {
                view = new MemberCell(context, 58);
                ((MemberCell) view).setStatusColors(0xffa8a8a8, 0xff3b84c0);
            }
            MemberCell memberCell = (MemberCell) view;
            // Looks the member up by the id stored for this row, then shows its name with the
            // description built from the entity.
            MemberEntity member = findMember(sections.get(sectionTitles.get(section)).get(position).user_id);
            CharSequence nameSequence = member.createDesc();
            memberCell.setData(member, member.getName(), nameSequence, 0);
        }
        return view;
    }

}
