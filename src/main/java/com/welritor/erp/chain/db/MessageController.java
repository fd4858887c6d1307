/*
 * Keeps an in-memory cache of contact members keyed by primary id, filled from MessagesStorage
 * when the singleton is first built, and answers lookup, sorting, search and letter-section
 * requests from it. onLoadLocalData clears the cache, loads every stored member, fills each
 * member's pinyin, rebuilds the sections and then posts localContactsLoaded. onUsersChanged
 * applies batches of changes to the same cache. The update methods rewrite database tables through
 * MessagesStorage; the member and drug-remind updates then reload the cache and post a
 * notification. The static search helpers write their match range into the contact's own
 * SearchElement, so callers read the result back from the contact.
 */
package com.welritor.erp.chain.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.hyphenate.chatuidemo.core.IMessagePlugin;
import com.hyphenate.chatuidemo.core.SearchElement;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.core.ImageLoader;
import com.welritor.android.core.NotificationCenter;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.db.dao.DrugRemindDao;
import com.welritor.erp.chain.db.dao.MemberDao;
import com.welritor.erp.chain.db.entity.DrugRemindEntity;
import com.welritor.erp.chain.db.entity.MemberContactEntity;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.db.entity.PrimeGoodsEntity;
import com.welritor.erp.chain.im.pinyin.PinYinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//客户端通讯录操作
public class MessageController
        implements IMessagePlugin<MemberEntity> {

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a
     * reference to an object whose constructor has not finished.
     */
    private static volatile MessageController Instance = null;

    //保存所有联系人
    private Map<String, MemberEntity> userMap = new ConcurrentHashMap<>();
    /**
     * Maps a section key to the entries in that section. buildContactsSectionsArrays replaces the
     * whole map at the end of each rebuild rather than editing it in place.
     */
    private HashMap<String, ArrayList<MemberContactEntity>> usersSectionsDict = new HashMap<>();
    /**
     * Holds section keys in the order each was first met while walking the members. It is only as
     * ordered as the member list that was walked.
     */
    private ArrayList<String> sortedUsersSectionsArray = new ArrayList<>();

    /**
     * Maps upper-cased accented letters to the plain letter used as a section key. It is applied
     * after the first character of a name has been upper-cased.
     */
    public final HashMap<String, String> sectionsToReplace = new HashMap<>();

    /**
     * The constructor ends by calling onLoadLocalData, so the first getInstance call loads every
     * stored contact on the calling thread before it returns.
     */
    public MessageController() {

        ImageLoader.getInstance();
        ApplicationLoader.applicationContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE).getInt("fons_size", AndroidUtilities.isTablet() ? 18 : 16);

        sectionsToReplace.put("\u00c0", "A");
        sectionsToReplace.put("\u00c1", "A");
        sectionsToReplace.put("\u00c4", "A");
        sectionsToReplace.put("\u00d9", "U");
        sectionsToReplace.put("\u00da", "U");
        sectionsToReplace.put("\u00dc", "U");
        sectionsToReplace.put("\u00cc", "I");
        sectionsToReplace.put("\u00cd", "I");
        sectionsToReplace.put("\u00cf", "I");
        sectionsToReplace.put("\u00c8", "E");
        sectionsToReplace.put("\u00c9", "E");
        sectionsToReplace.put("\u00ca", "E");
        sectionsToReplace.put("\u00cb", "E");
        sectionsToReplace.put("\u00d2", "O");
        sectionsToReplace.put("\u00d3", "O");
        sectionsToReplace.put("\u00d6", "O");
        sectionsToReplace.put("\u00c7", "C");
        sectionsToReplace.put("\u00d1", "N");
        sectionsToReplace.put("\u0178", "Y");
        sectionsToReplace.put("\u00dd", "Y");
        sectionsToReplace.put("\u0162", "Y");

        ApplicationLoader app = MyApplication.instance;
        onLoadLocalData(ApplicationLoader.applicationContext);

    }

    /**
     * The unlocked read avoids taking the lock once the instance exists. The second read inside
     * the lock stops two threads that both saw null from each building an instance.
     */
    public static MessageController getInstance() {
        MessageController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MessageController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MessageController();
                }
            }
        }
        return localInstance;
    }

    /**
     * A case-sensitive substring test on the raw name. A hit records the half-open range [index,
     * index + token length); for example, name "王小明" with token "小明" gives 1..3. The name must not
     * be null.
     */
    public static boolean handleNameSearch(String name, String token, SearchElement res) {
        int index = name.indexOf(token);
        if (index == -1) {
            return false;
        }

        res.startIndex = index;
        res.endIndex = index + token.length();

        return true;
    }

    /**
     * Upper-cases the token and looks for it inside py.firstChars. The range counts positions in
     * that string; for example, firstChars "ZSF" with token "sf" gives 1..3. There is no empty
     * check here, because handleContactSearch rejects empty tokens first.
     */
    public static boolean handleTokenFirstCharsSearch(String token, PinYinUtils.PinYinElement py, SearchElement res) {
        token = token.toUpperCase();
        String firstChars = py.firstChars;
        int index = firstChars.indexOf(token);
        if (index == -1) {
            return false;
        }

        res.startIndex = index;
        res.endIndex = index + token.length();

        return true;
    }

    /**
     * Walks the syllables in tokenPinyins, using each matching syllable to consume the front of
     * the token. For example, syllables ["ZHANG","SAN"] with token "zhangs": "ZHANG" consumes
     * "ZHANG" and leaves "S", then "SAN" starts with "S" and ends the walk. The result is range
     * 0..2, counted in syllables. A syllable that does not match is skipped without resetting the
     * progress.
     */
    public static boolean handleTokenPinyinFullSearch(String token, PinYinUtils.PinYinElement py, SearchElement res) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        token = token.toUpperCase();
        // Reset first so that a failed match leaves no range from an earlier search.
        res.reset();
        int startIndex = -1, endIndex = -1;
        for (int i = 0, len1 = py.tokenPinyins.size(); i < len1; i++) {
            String tp = py.tokenPinyins.get(i);
            int wordLen = tp.length(); // word len
            int patternLen = token.length(); // pattern len
            // Compare only as much of the token as this syllable can hold.
            int minLen = Math.min(patternLen, wordLen);
            if (tp.startsWith(token.substring(0, minLen))) {
                if (startIndex == -1) {
                    startIndex = i;
                }
                endIndex = i + 1;
                // If the rest of the token fits inside this syllable, the match is complete.
                // Otherwise the syllable is consumed and the leftover is carried on to the next
                // syllable.
                if (patternLen <= wordLen) {
                    token = "";
                    break;
                } else {
                    token = token.substring(minLen, patternLen);
                }
            }
        }
        // A leftover token means some typed letters were never matched, so the search fails even
        // if earlier syllables matched.
        if (!token.isEmpty()) {
            return false;
        }
        if (startIndex >= 0 && endIndex > 0) {
            res.startIndex = startIndex;
            res.endIndex = endIndex;
            return true;
        }

        return false;
    }

    /**
     * Tries the first-chars match, then the full pinyin match, then the raw name, and stops at the
     * first success. The range found stays in the contact's SearchElement. It returns false for an
     * empty token or a null contact.
     */
    public static boolean handleContactSearch(String token, MemberEntity contact) {
        if (TextUtils.isEmpty(token) || contact == null) {
            return false;
        }

        // Clearing the element here means a contact that fails all three tests carries no range
        // from an earlier query.
        contact.getSearchElement().reset();

        if (handleTokenFirstCharsSearch(token, contact.getPinyinElement(), contact.getSearchElement())) {
            return true;
        }

        if (handleTokenPinyinFullSearch(token, contact.getPinyinElement(), contact.getSearchElement())) {
            return true;
        }

        if (handleNameSearch(contact.getName(), token, contact.getSearchElement())) {
            return true;
        }
        return false;
    }

    protected void buildContactsSectionsArrays(boolean sort) {
        final List<MemberEntity> members = new ArrayList<>(userMap.values());
        if (sort) {
            // Members whose pinyin starts with "#" sort after all others. The rest are ordered by
            // pinyin, ignoring case.
            Collections.sort(members, new Comparator<MemberEntity>() {
                @Override
                public int compare(MemberEntity lhs, MemberEntity rhs) {
                    if (rhs.getPinyinElement().pinyin.startsWith("#") && !lhs.getPinyinElement().pinyin.startsWith("#")) {
                        return -1;
                    } else if (lhs.getPinyinElement().pinyin.startsWith("#") && !rhs.getPinyinElement().pinyin.startsWith("#")) {
                        return 1;
                    } else {
                        if (lhs.getPinyinElement().pinyin == null) {
                            PinYinUtils.fillPinYin(lhs.getName(), lhs.getPinyinElement());
                        }
                        if (rhs.getPinyinElement().pinyin == null) {
                            PinYinUtils.fillPinYin(rhs.getName(), rhs.getPinyinElement());
                        }
                        return lhs.getPinyinElement().pinyin.compareToIgnoreCase(rhs.getPinyinElement().pinyin);
                    }
                }
            });
        }

        HashMap<String, ArrayList<MemberContactEntity>> sectionsDict = new HashMap<String, ArrayList<MemberContactEntity>>();
        ArrayList<String> sortedSectionsArray = new ArrayList<String>();

        for (MemberEntity contact : members) {
            if (contact == null) {
                continue;
            }
            // The section letter comes from the first character of the name. When the name is null
            // or empty, the first character of getSectionName is used instead.
            String contactSectionName = contact.getName();
            if (contactSectionName == null || contactSectionName.length() == 0) {
                contactSectionName = contact.getSectionName();
            }
            if (contactSectionName.length() > 1) {
                contactSectionName = contactSectionName.substring(0, 1);
            }

            // An empty string becomes "#". Otherwise the letter is upper-cased and then folded
            // through sectionsToReplace; for example, "à" becomes "À" and then "A".
            String sectionName = (contactSectionName.length() == 0) ? "#" : contactSectionName.toUpperCase();
            String sectionReplace = sectionsToReplace.get(sectionName);
            if (sectionReplace != null) {
                sectionName = sectionReplace;
            }

            ArrayList<MemberContactEntity> sectionArray = sectionsDict.get(sectionName);
            if (sectionArray == null) {
                sectionArray = new ArrayList<>();
                sectionsDict.put(sectionName, sectionArray);
                // A key is appended only when its section is first created, so each key appears
                // once and follows the order of the members.
                sortedSectionsArray.add(sectionName);
            }
            // Section entries carry only the primary id. Names and other details must be looked up
            // in userMap.
            sectionArray.add(new MemberContactEntity(contact.getPrimaryId()));
        }

        // Assigning both fields only after they are fully built means the fields never point at a
        // partly filled structure.
        usersSectionsDict = sectionsDict;
        sortedUsersSectionsArray = sortedSectionsArray;
    }

    public void cleanup() {
        clearCacheData();
    }

    /**
     * This clears all three caches and also closes MessagesStorage. onLoadLocalData calls it just
     * before it loads members from that storage.
     */
    public void clearCacheData() {
        userMap.clear();
        usersSectionsDict.clear();
        sortedUsersSectionsArray.clear();
        MessagesStorage.getInstance().close();
    }

    @Override
    public boolean containsUser(String hxId) {
        return userMap.containsKey(hxId);
    }

    /**
     * Pinyin is filled before caching because the comparators and the search helpers read it. A
     * null list still rebuilds the sections from whatever the cache holds.
     */
    protected void createUserCache(List<MemberEntity> users) {
        if (users != null) {
            for (MemberEntity user : users) {
                PinYinUtils.fillPinYin(user.getName(), user.getPinyinElement());
                userMap.put(user.getPrimaryId(), user);
            }
        }
        buildContactsSectionsArrays(true);
    }

    /**
     * Keeps only cached members whose id appears in hxIds. Ids that are not cached are dropped,
     * and a repeated id does not repeat a member. Each test is a linear indexOf over hxIds.
     */
    public List<MemberEntity> findGroupMembers(final List<String> hxIds, final String groupOwn) {
        ArrayList<MemberEntity> members = Lists.newArrayList(Collections2.filter(new ArrayList<MemberEntity>(userMap.values()), new Predicate<MemberEntity>() {
            @Override
            public boolean apply(MemberEntity contact) {
                int index = hxIds.indexOf(contact.getPrimaryId());
                return index >= 0;
            }
        }));

        // With no group owner, members are ordered by pinyin alone. Otherwise the owner is placed
        // first.
        if (TextUtils.isEmpty(groupOwn)) {
            Collections.sort(members, new Comparator<MemberEntity>() {
                @Override
                public int compare(MemberEntity lhs, MemberEntity rhs) {
                    if (rhs.getPinyinElement().pinyin.startsWith("#") && !lhs.getPinyinElement().pinyin.startsWith("#")) {
                        return -1;
                    } else if (lhs.getPinyinElement().pinyin.startsWith("#") && !rhs.getPinyinElement().pinyin.startsWith("#")) {
                        return 1;
                    } else {
                        if (lhs.getPinyinElement().pinyin == null) {
                            PinYinUtils.fillPinYin(lhs.getName(), lhs.getPinyinElement());
                        }
                        if (rhs.getPinyinElement().pinyin == null) {
                            PinYinUtils.fillPinYin(rhs.getName(), rhs.getPinyinElement());
                        }
                        return lhs.getPinyinElement().pinyin.compareToIgnoreCase(rhs.getPinyinElement().pinyin);
                    }
                }
            });
        } else {
            // The owner check comes before the "#" rule, so the owner leads even when its pinyin
            // starts with "#".
            Collections.sort(members, new Comparator<MemberEntity>() {
                @Override
                public int compare(MemberEntity lhs, MemberEntity rhs) {
                    if (TextUtils.equals(groupOwn, lhs.getPrimaryId())) {
                        return -1;
                    } else if (TextUtils.equals(groupOwn, rhs.getPrimaryId())) {
                        return 1;
                    } else if (rhs.getPinyinElement().pinyin.startsWith("#") && !lhs.getPinyinElement().pinyin.startsWith("#")) {
                        return -1;
                    } else if (lhs.getPinyinElement().pinyin.startsWith("#") && !rhs.getPinyinElement().pinyin.startsWith("#")) {
                        return 1;
                    } else {
                        if (lhs.getPinyinElement().pinyin == null) {
                            PinYinUtils.fillPinYin(lhs.getName(), lhs.getPinyinElement());
                        }
                        if (rhs.getPinyinElement().pinyin == null) {
                            PinYinUtils.fillPinYin(rhs.getName(), rhs.getPinyinElement());
                        }
                        return lhs.getPinyinElement().pinyin.compareToIgnoreCase(rhs.getPinyinElement().pinyin);
                    }
                }
            });
        }

        return members;
    }

    @Override
    public MemberEntity findUser(String hxId) {
        // A cache miss falls through to a database lookup by id. The shown code does not put that
        // result into userMap.
        return containsUser(hxId) ? userMap.get(hxId) : MessagesStorage.getInstance().findMemberWithHXId(hxId);
    }

    public MemberEntity findUserByKey(String key) {
        // This lookup uses the cache only. It returns null for an empty key or an id that is not
        // cached, and never queries storage.
        return (TextUtils.isEmpty(key) || !userMap.containsKey(key)) ? null : userMap.get(key);
    }

    /**
     * Sorts a copy of the cached members, so the caller may change the returned list without
     * touching the cache.
     */
    public List<MemberEntity> getContactSortedList() {
        ArrayList<MemberEntity> contacts = new ArrayList<MemberEntity>(userMap.values());
        Collections.sort(contacts, new Comparator<MemberEntity>() {
            @Override
            public int compare(MemberEntity lhs, MemberEntity rhs) {
                if (rhs.getPinyinElement().pinyin.startsWith("#") && !lhs.getPinyinElement().pinyin.startsWith("#")) {
                    return -1;
                } else if (lhs.getPinyinElement().pinyin.startsWith("#") && !rhs.getPinyinElement().pinyin.startsWith("#")) {
                    return 1;
                } else {
                    if (lhs.getPinyinElement().pinyin == null) {
                        PinYinUtils.fillPinYin(lhs.getName(), lhs.getPinyinElement());
                    }
                    if (rhs.getPinyinElement().pinyin == null) {
                        PinYinUtils.fillPinYin(rhs.getName(), rhs.getPinyinElement());
                    }
                    return lhs.getPinyinElement().pinyin.compareToIgnoreCase(rhs.getPinyinElement().pinyin);
                }
            }
        });
        return contacts;
    }

    /**
     * Runs handleContactSearch on every cached contact except the logged-in user. Each hit is
     * returned in pinyin order with its match range left in its SearchElement.
     */
    public List<MemberEntity> getSearchContactList(String query) {
        List<MemberEntity> searchMembers = new ArrayList<>();

        // The logged-in user's own id is read once and excluded from the results.
        String currLoginId = MessagesStorage.getInstance().getCurrHXClientId();

        for (Map.Entry<String, MemberEntity> entry : userMap.entrySet()) {
            MemberEntity contact = entry.getValue();
            if (!TextUtils.equals(contact.getPrimaryId(), currLoginId)) {
                if (MessageController.handleContactSearch(query, contact)) {
                    searchMembers.add(contact);
                }
            }
        }

        Collections.sort(searchMembers, new Comparator<MemberEntity>() {
            @Override
            public int compare(MemberEntity lhs, MemberEntity rhs) {
                if (rhs.getPinyinElement().pinyin.startsWith("#") && !lhs.getPinyinElement().pinyin.startsWith("#")) {
                    return -1;
                } else if (lhs.getPinyinElement().pinyin.startsWith("#") && !rhs.getPinyinElement().pinyin.startsWith("#")) {
                    return 1;
                } else {
                    if (lhs.getPinyinElement().pinyin == null) {
                        PinYinUtils.fillPinYin(lhs.getName(), lhs.getPinyinElement());
                    }
                    if (rhs.getPinyinElement().pinyin == null) {
                        PinYinUtils.fillPinYin(rhs.getName(), rhs.getPinyinElement());
                    }
                    return lhs.getPinyinElement().pinyin.compareToIgnoreCase(rhs.getPinyinElement().pinyin);
                }
            }
        });
        return searchMembers;
    }


    /**
     * Returns the live map, not a copy. Changes made through it alter the cache but do not rebuild
     * the sections.
     */
    public Map<String, MemberEntity> getUserCacheMap() {
        return userMap;
    }

    /**
     * The order matters: clear, load from storage, fill pinyin and build sections, then notify.
     * Listeners to localContactsLoaded therefore see a fully built cache.
     */
    public void onLoadLocalData(Context context) {
        clearCacheData();
        List<MemberEntity> members = MessagesStorage.getInstance().loadAllChatUsers();
        createUserCache(members);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter2.localContactsLoaded);
    }


    /**
     * Deleted members are removed by primary id, and all others are inserted or replaced with
     * fresh pinyin. Sections are rebuilt once after the whole batch, and not at all for a null or
     * empty list.
     */
    public void onUsersChanged(final List<MemberEntity> users) {
        if ((users == null ? 0 : users.size()) > 0) {
            for (MemberEntity member : users) {
                if (member.isDeleted()) {
                    userMap.remove(member.getPrimaryId());
                } else {
                    PinYinUtils.fillPinYin(member.getName(), member.getPinyinElement());
                    userMap.put(member.getPrimaryId(), member);
                }
            }
            buildContactsSectionsArrays(true);
        }
    }

    /**
     * Empties the table and then inserts the new list, so the stored reminders become exactly the
     * given list. After that it reloads the contact cache and posts drugRemindDataUpdated.
     */
    public void updateDrugRemindData(List<DrugRemindEntity> drugReminds) {
        DrugRemindDao drugRemindDao = MessagesStorage.getInstance().openWritableDb().getDrugRemindDao();
        drugRemindDao.deleteAll();
        drugRemindDao.insertInTx(drugReminds);
        ApplicationLoader app = MyApplication.instance;
        onLoadLocalData(ApplicationLoader.applicationContext);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter2.drugRemindDataUpdated);
    }

    /**
     * Empties the member table and writes the new list, then reloads the cache from it, so the
     * cache ends up holding exactly the given members. Listeners get membersDataUpdated only after
     * the reload.
     */
    public void updateMembersData(List<MemberEntity> members) {
        MemberDao memberDao = MessagesStorage.getInstance().openWritableDb().getMemberDao();
        memberDao.deleteAll();
        memberDao.insertOrReplaceInTx(members);
        ApplicationLoader app = MyApplication.instance;
        onLoadLocalData(ApplicationLoader.applicationContext);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter2.membersDataUpdated);
    }

    /**
     * There is no deleteAll here: existing rows stay, and rows with a matching key are replaced. A
     * null or empty list writes nothing and posts nothing, and the contact cache is never
     * reloaded.
     */
    public void updatePrimeGoodsData(List<PrimeGoodsEntity> primeGoods) {
        if (primeGoods != null && primeGoods.size() > 0) {
            MessagesStorage.getInstance().openWritableDb().getPrimeGoodDao().insertOrReplaceInTx(primeGoods);
            NotificationCenter.getInstance().postNotificationName(NotificationCenter2.primeGoodsDataUpdated);
        }
    }
}
