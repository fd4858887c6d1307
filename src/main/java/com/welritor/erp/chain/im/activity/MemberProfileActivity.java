/*
 * Shows one member's profile: a collapsible header inside the action bar (avatar, name, subtitle),
 * a floating button, and a list whose rows are placed by rebuildRows and drawn by
 * MemberMenuAdapter. onCreate reads the id extra, loads the member from MessagesStorage, builds
 * the views, lays out the rows and asks the server for details; the reply is written back to
 * storage through applyMemberInfo. Each scroll event runs updateHeaderOffset, which sets the
 * action bar's extra height, and layoutHeader turns that height into the sizes of the header views
 * and the button's visibility. The row position fields are shared by rebuildRows and the adapter,
 * so a new row needs matching changes in rebuildRows, getItemViewType, isEnabled and getView. A
 * memberDidUpdated notification for the same id reloads the member and refreshes the labels, the
 * header and the rows.
 */
package com.welritor.erp.chain.im.activity;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.PhoneFormat.PhoneFormat;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.base.AnimatorListenerAdapterProxy;
import com.welritor.android.ui.AnimationCompat.AnimatorSetProxy;
import com.welritor.android.ui.AnimationCompat.ObjectAnimatorProxy;
import com.welritor.android.ui.AnimationCompat.ViewProxy;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.DividerCell;
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextCell;
import com.welritor.android.ui.cells.TextDetailCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ErpPasswordGate;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.auth.ShopToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.navigation.SpanUtils;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.db.entity.OrderEntity;
import com.welritor.erp.chain.im.cell.MemberLabelCell;
import com.welritor.erp.chain.model.MenuEntity;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.chain.ui.activity.VipCareforActivity;
import com.welritor.erp.chain.ui.cells.FunctionAttachView;
import com.welritor.erp.chain.ui.cells.MemberMenusCell;
import com.welritor.images.ui.CloudImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts both as a notification observer and as a connection client. The two client methods identify
 * this activity to SimpleRxConnectManager, and onDestroy unregisters it from both.
 */
public class MemberProfileActivity extends BaseActionBarActivityWithAnalytics implements NotificationCenter.NotificationCenterDelegate, SimpleRxConnectManager.IConnectClient {

    private ListView listView;
    private MemberMenuAdapter adapter;
    private CloudImageView avatarView;
    private TextView nameView;
    private TextView subtitleView;
    private ImageView floatingButton;
    private AnimatorSetProxy animatorSet;
    /**
     * Key passed to findMemberWithHXId and forwarded as "user_id" to the care screen. onCreate
     * finishes the activity when it is empty, so later code can rely on it being set.
     */
    private String userId;
    private ActionBarLayout.LinearLayoutContainer container;
    private ActionBar actionBar;
    private FrameLayout rootLayout;
    /**
     * Set in onCreate only after a null check passes, and replaced from storage when a matching
     * notification arrives; later methods read it directly.
     */
    private MemberEntity member;
    /**
     * Tag spans built from labelList, or "-" when there are no labels; the label row displays this
     * value.
     */
    private CharSequence labelText;
    /**
     * Row indices assigned by rebuildRows. loadingPosition and labelPosition are set to -1 when
     * their row is absent; topDividerPosition and bottomDividerPosition are never assigned there,
     * so they keep 0, the header's index.
     */
    private int headerPosition;
    private int spacerPosition;
    private int topDividerPosition;
    private int bottomDividerPosition;
    private int menusPosition;
    private int shadowPosition;
    private int phonePosition;
    private int labelPosition;
    private int dividerPosition;
    private int tagPosition;
    private int loadingPosition;
    /**
     * Read from the "enable_chat" extra with a default of true. It decides whether onCreate
     * creates floatingButton, so that field can be null.
     */
    private boolean enableChat = true;
    private final List<OrderEntity> orders = new ArrayList<OrderEntity>();

    /**
     * Running total of rows, returned by getCount and recomputed from zero on every rebuildRows.
     */
    private Bundle extraState = new Bundle();
    private List<String> labelList = new ArrayList<>();

    private int itemCount = 0;
    /**
     * True while the details request is in flight; while set, rebuildRows puts the loading row in
     * the label row's place.
     */
    private boolean loading = false;
    private boolean refreshPending = false;

    /**
     * Maps each list position to a view type by comparing it with the outer position fields.
     * getItem returns null, so click handlers work from positions.
     */
    private class MemberMenuAdapter extends BaseFragmentAdapter {

        private Context context;

        private List<MenuEntity> menus = new ArrayList<>();

        public MemberMenuAdapter(Context c) {
            this.context = c;
        }

        /**
         * Copies the given entries into the adapter's own list, so later changes to the caller's
         * list do not reach it. A null or empty argument leaves the list empty, and the list is
         * refreshed in both cases.
         */
        public void setMenus(List<MenuEntity> menuItems) {
            menus.clear();
            if (menuItems != null && menuItems.size() > 0) {
                menus.addAll(menuItems);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Only the phone, tag and label rows respond to clicks, and only when an id is present.
         * While loading, labelPosition is -1, which no real position equals, so only the phone and
         * tag rows stay enabled.
         */
        @Override
        public boolean isEnabled(int i) {
            return !TextUtils.isEmpty(userId) && (i == phonePosition || i == tagPosition || i == labelPosition);
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * The cast on each branch depends on getItemViewType giving a recycled view the same type
         * it was built for. A view is created only when none is passed in.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            MemberEntity current = null;
            if (type == 0) {
                if (view == null) {
                    view = new EmptyCell(context);
                }
                // Header is tested first, so its 88dp height matches the collapse distance used in
                // updateHeaderOffset and layoutHeader. The spacer row reaches the last branch and
                // gets 36dp.
                if (i == headerPosition) {
                    ((EmptyCell) view).setHeight(AndroidUtilities.dp(88));
                } else if (i == topDividerPosition || i == bottomDividerPosition) {
                    ((EmptyCell) view).setHeight(AndroidUtilities.dp(8));
                } else {
                    ((EmptyCell) view).setHeight(AndroidUtilities.dp(36));
                }
            } else if (type == 7) {
                if (view == null) {
                    view = new TextCell(context);
                }
                TextCell textCell = (TextCell) view;
                textCell.setTextColor(ThemeColors.backgroundColor);
                if (i == tagPosition) {
                    textCell.setText("维护会员标签");
                }
            } else if (type == 1) {
                if (view == null) {
                    view = new DividerCell(context);
                    view.setPadding(AndroidUtilities.dp(72), 0, 0, 0);
                }
            } else if (type == 2) {
                if (view == null) {
                    view = new TextDetailCell(context);
                }
                TextDetailCell textCell = (TextDetailCell) view;
                MessagesStorage storage = MessagesStorage.getInstance();
                // Reads the member fresh from storage on each bind, so the phone row follows
                // stored data rather than the member field.
                current = storage.findMemberWithHXId(userId);
                if (i == phonePosition) {
                    String phone = current == null ? "" : current.getPhone();
                    if (phone == null || phone.length() == 0) {
                        textCell.setTextAndValueAndIcon("-", "手机号码", R.drawable.phone_grey);
                    } else {
                        // Treats the stored number as a national number: "+86" is prepended before
                        // formatting. A null or empty phone shows "-".
                        phone = PhoneFormat.getInstance().format("+86" + phone);
                        textCell.setTextAndValueAndIcon(phone, "手机号码", R.drawable.phone_grey);
                    }
                }
            } else if (type == 3) {
                if (view == null) {
                    view = new LoadingCell(context);
                }
            } else if (type == 5) {
                if (view == null) {
                    view = new ShadowSectionCell(context);
                }
            } else if (type == 6) {
                if (view == null) {
                    view = new MemberLabelCell(context);
                }
                MemberLabelCell labelCell = (MemberLabelCell) view;
                if (i == labelPosition) {
                    labelCell.setTextAndValue(labelText, "会员标签");
                }
            } else if (type == 10) {
                if (view == null) {
                    view = new MemberMenusCell(context);
                }
                MemberMenusCell menusCell = (MemberMenusCell) view;
                // Only the menus row binds the entries and sets the delegate. Indices 0 to 3 match
                // the order and ids of the four entries built in onCreate: 0 opens the ERP check,
                // 1 the reminder list, 2 recent orders for the member's phone and name, and 3 the
                // care screen with user_id.
                if (i == menusPosition) {
                    menusCell.setValue(menus);
                    menusCell.setDelegate(new FunctionAttachView.Delegate() {
                        @Override
                        public void didPressedButton(int index) {
                            if (index == 0) {
                                showNoErpDialog();
                            } else if (index == 1) {
                                Intent intent = new Intent(context, DrugRemindListActivty.class);
                                startActivity(intent);
                            } else if (index == 2) {
                                ActivityNavigator.openRecentOrders(context, member.getPhone(), member.getName());
                            } else if (index == 3) {
                                Intent intent = new Intent(MemberProfileActivity.this, VipCareforActivity.class);
                                intent.putExtra("user_id", userId);
                                startActivity(intent);
                            }
                        }
                    });

                }
            }
            return view;
        }

        /**
         * The first matching comparison decides the type. This matters because unassigned fields
         * share the header's index 0, and the header check runs first. Any position that matches
         * none of the fields falls back to type 0, an empty cell.
         */
        @Override
        public int getItemViewType(int i) {
            if (i == spacerPosition || i == headerPosition || i == topDividerPosition || i == bottomDividerPosition) {
                return 0;
            } else if (i == dividerPosition) {
                return 1;
            } else if (i == phonePosition) {
                return 2;
            } else if (i == loadingPosition) {
                return 3;
            } else if (i == shadowPosition) {
                return 5;
            } else if (i == labelPosition) {
                return 6;
            } else if (i == tagPosition) {
                return 7;
            } else if (i == menusPosition) {
                return 10;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must be greater than the largest type returned (10), because ListView keeps one
            // recycle bin per type value. Types 4, 8 and 9 are never produced.
            return 11;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

    }

    private void openLabelPicker() {
    }

    /**
     * Copies name, description (stored as the avatar), label and createdate from one response
     * object onto the member, then persists it. Only label is checked for presence, and a missing
     * label is stored as an empty string. The header and label row are not refreshed here.
     */
    private void applyMemberInfo(JsonNode memberNode) {
        member.setName(memberNode.get("name").asText());
        member.setAvatar(memberNode.get("description").asText());
        if (memberNode.has("label")) {
            member.setLabels(memberNode.get("label").asText());
        } else {
            member.setLabels("");
        }
        member.setCreateDate(memberNode.get("createdate").asText());
        MessagesStorage.getInstance().updateMemberEntity(member);
    }

    /**
     * Replaces the labels and recomputes labelText without notifying the adapter; each caller
     * triggers the refresh itself.
     */
    private void setLabels(List<String> labels) {
        labelList.clear();
        labelList.addAll(labels);
        if (labelList.size() > 0) {
            labelText = SpanUtils.buildTagSpans(labelList);
        } else {
            labelText = "-";
        }
    }

    /**
     * Rebuilding rows is needed because the flag changes which rows exist, not only their content.
     */
    private void setLoading(boolean load) {
        loading = load;
        rebuildRows();
    }

    /**
     * Offset is the visible part of the 88dp header row. Example: with row 0 first and its top at
     * -30dp, offset = 88 - 30 = 58dp. Once row 0 scrolls out, offset is 0 and the header is fully
     * collapsed. layoutHeader runs only when the value changes, so scrolling without a change
     * costs nothing. An empty list leaves the header as it is.
     */
    private void updateHeaderOffset() {
        int offset = 0;
        if (listView.getChildCount() != 0) {
            View child = listView.getChildAt(0);
            if (child != null) {
                if (listView.getFirstVisiblePosition() == 0) {
                    int h = AndroidUtilities.dp(88);
                    int top = child.getTop();
                    if (top < 0) {
                        h += top;
                    }
                    offset = h;
                }

                if (actionBar.getExtraHeight() != offset) {
                    actionBar.setExtraHeight(offset);
                    layoutHeader();
                }
            }
        }
    }

    private void layoutHeader() {
        if (listView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            // The list starts just below the status bar (when the bar occupies it) plus the base
            // bar height; the extra height covers the 88dp header row instead of pushing the list
            // down.
            layoutParams.topMargin = (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBar.getCurrentActionBarHeight();
            listView.setLayoutParams(layoutParams);
        }

        if (avatarView != null) {
            // diff runs from 1 (fully expanded, extra = 88dp) to 0 (collapsed). Example at 44dp:
            // diff = 0.5, avatar 42 + 9 = 51dp, left margin 17 + 23 = 40dp, text left margin 97 +
            // 10 = 107dp, text right margin 16 + 16 = 32dp, text scale 0.94.
            float diff = (float) actionBar.getExtraHeight() / (float) AndroidUtilities.dp(88);
            float diffF = 1.0F - diff;

            int avatarIconSize = 42 + (int) (18 * diff);

            int fontLeftMargin = 97 + (int) (21 * diffF);
            int fontRightMargin = 132 - 116 + (int) (32 * diffF);

            int avatarBottomMargin = AndroidUtilities.dp(22);
            // Blends from 22dp at diff 1 down to (barHeight - 42dp) / 2 at diff 0, which
            // vertically centres the 42dp collapsed avatar in the plain bar.
            avatarBottomMargin -= (int) ((AndroidUtilities.dp(22) - (ActionBar.getCurrentActionBarHeight() - AndroidUtilities.dp(42)) / 2) * (1.0f - diff));

            int nameBottomMargin = AndroidUtilities.dp(29 - 10 * diffF) + avatarBottomMargin;
            int statusBottomMargin = AndroidUtilities.dp(8 - 7 * diffF) + avatarBottomMargin;
            float photoScale = 1.0f - (0.12f * diffF);
            int avatarLeftMargin = 17 + (int) (47 * diffF);
            if (floatingButton != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatingButton.getLayoutParams();
                // Places the button so it overlaps the bar's lower edge and follows it as the
                // extra height shrinks.
                layoutParams.topMargin = (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBar.getCurrentActionBarHeight() + actionBar.getExtraHeight() - AndroidUtilities.dp(29.5f);
                floatingButton.setLayoutParams(layoutParams);

                // Visible while more than 20% of the header remains, that is, while the extra
                // height exceeds 17.6dp.
                final boolean setVisible = diff > 0.2f;

                // The tag holds the target state: null means shown and 0 means hidden. An
                // animation starts only when that state flips, not on every layout pass.
                if (setVisible != (floatingButton.getTag() == null)) {
                    if (setVisible) {
                        floatingButton.setTag(null);
                        floatingButton.setVisibility(View.VISIBLE);
                    } else {
                        floatingButton.setTag(0);
                    }
                    // The field is cleared before cancelling, so the old set's end callback fails
                    // the equality check and cannot overwrite the new target visibility.
                    if (animatorSet != null) {
                        AnimatorSetProxy old = animatorSet;
                        animatorSet = null;
                        old.cancel();
                    }
                    animatorSet = new AnimatorSetProxy();
                    if (setVisible) {
                        animatorSet.setInterpolator(new DecelerateInterpolator());
                        animatorSet.playTogether(
                                ObjectAnimatorProxy.ofFloat(floatingButton, "scaleX", 1.0f),
                                ObjectAnimatorProxy.ofFloat(floatingButton, "scaleY", 1.0f),
                                ObjectAnimatorProxy.ofFloat(floatingButton, "alpha", 1.0f));
                    } else {
                        animatorSet.setInterpolator(new AccelerateInterpolator());
                        animatorSet.playTogether(
                                ObjectAnimatorProxy.ofFloat(floatingButton, "scaleX", 0.2f),
                                ObjectAnimatorProxy.ofFloat(floatingButton, "scaleY", 0.2f),
                                ObjectAnimatorProxy.ofFloat(floatingButton, "alpha", 0.0f));
                    }
                    animatorSet.setDuration(150);
                    animatorSet.addListener(new AnimatorListenerAdapterProxy() {
                        @Override
                        public void onAnimationEnd(Object animation) {
                            // Only the current set applies the final visibility. A hide therefore
                            // ends in GONE, after the fade to alpha 0.
                            if (animatorSet != null && animatorSet.equals(animation)) {
                                floatingButton.clearAnimation();
                                floatingButton.setVisibility(setVisible ? View.VISIBLE : View.GONE);
                                animatorSet = null;
                            }
                        }
                    });
                    animatorSet.start();
                }
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
            // A radius of half the size keeps the avatar circular at every step.
            avatarView.setRound(AndroidUtilities.dp(avatarIconSize / 2));
            layoutParams.width = AndroidUtilities.dp(avatarIconSize);
            layoutParams.height = AndroidUtilities.dp(avatarIconSize);
            layoutParams.leftMargin = AndroidUtilities.dp(avatarLeftMargin);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = avatarBottomMargin;
            avatarView.setLayoutParams(layoutParams);

            // A top-left pivot makes the scaled name shrink toward its left margin, so it stays
            // aligned with the subtitle.
            ViewProxy.setPivotX(nameView, 0);
            ViewProxy.setPivotY(nameView, 0);
            ViewProxy.setScaleX(nameView, photoScale);
            ViewProxy.setScaleY(nameView, photoScale);
            layoutParams = (FrameLayout.LayoutParams) nameView.getLayoutParams();
            layoutParams.leftMargin = AndroidUtilities.dp(fontLeftMargin);
            layoutParams.rightMargin = AndroidUtilities.dp(fontRightMargin);
            layoutParams.bottomMargin = nameBottomMargin;
            nameView.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams) subtitleView.getLayoutParams();
            layoutParams.leftMargin = AndroidUtilities.dp(fontLeftMargin);
            layoutParams.rightMargin = AndroidUtilities.dp(fontRightMargin);
            layoutParams.bottomMargin = statusBottomMargin;
            subtitleView.setLayoutParams(layoutParams);

        }
    }

    /**
     * One-shot listener: it runs layoutHeader just before the next frame, once the new bar height
     * is known, and then removes itself so it does not run on every draw.
     */
    private void attachPreDrawListener() {
        if (rootLayout != null) {
            rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (rootLayout != null) {
                        layoutHeader();
                        rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * With an id and loading off, the rows are header 0, spacer 1, menus 2, shadow 3, phone 4,
     * label 5, divider 6, tag 7, and the count is 8. With loading on, the loading row takes index
     * 5 and labelPosition becomes -1. adapter must already exist, because the method ends by
     * notifying it.
     */
    private void rebuildRows() {
        itemCount = 0;
        headerPosition = itemCount++;
        if (!TextUtils.isEmpty(userId)) {
            spacerPosition = itemCount++;
            menusPosition = itemCount++;

            shadowPosition = itemCount++;
            phonePosition = itemCount++;

            if (loading) {
                loadingPosition = itemCount++;
                labelPosition = -1;
            } else {
                loadingPosition = -1;
                labelPosition = itemCount++;
            }

            dividerPosition = itemCount++;
            tagPosition = itemCount++;


        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks loading, then requests the user details by the member's ERP guid with the shop token.
     * A non-null second message is thrown as RxException inside map, which sends it to the error
     * action. Both the result and the error clear loading, so the loading row never stays after a
     * reply.
     */
    private void loadUserDetails() {
        setLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", member.getERPGuid());
        SimpleRxConnectManager.request(this, new FacadeProtocol(ServerConfig.getServerUrl2(), "handle", "userdetails", params).withToken(ShopToken.getInstance().getToken()),
                new RxAckDelegate() {

                    @Override
                    public void onResult(Observable<Pair<Message, Message>> observable) {
                        observable.observeOn(Schedulers.io())
                                .map(new Func1<Pair<Message, Message>, JsonNode>() {
                                    @Override
                                    public JsonNode call(Pair<Message, Message> messageMessagePair) {
                                        if (messageMessagePair.second != null) {
                                            throw new RxException(messageMessagePair.second.msg);
                                        }
                                        ResponseProtocol response = (ResponseProtocol) messageMessagePair.first.protocol;
                                        return (JsonNode) response.getResponse();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<JsonNode>() {
                                    @Override
                                    public void call(JsonNode jsonNode) {
                                        setLoading(false);
                                        // The response is read as an array, and only its first
                                        // element is applied. A null or empty response leaves the
                                        // member unchanged.
                                        if (jsonNode != null && jsonNode.size() > 0) {
                                            applyMemberInfo(jsonNode.get(0));
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        setLoading(false);
                                    }
                                });
                    }

                });
    }

    /**
     * Skips work until the views exist. The placeholder built from the name is shown until the
     * avatar image at the stored path loads. subtitleView is never given text here.
     */
    private void bindHeader() {
        if (avatarView != null && nameView != null && !TextUtils.isEmpty(userId)) {
            AvatarDrawable profileDrawable = new AvatarDrawable();
            profileDrawable.setInfo(0, member.getName());
            avatarView.setPlaceholderImage(profileDrawable);
            avatarView.setImagePath(member.getAvatar());

            nameView.setText(member.getName());
        }
    }

    /**
     * Creates or fetches the bar's menu and empties it, so the bar shows only the back button.
     */
    private void clearMenu() {
        ActionBarMenu menu = actionBar.createMenu();
        menu.clearItems();
    }

    /**
     * args[0] is the updated member's id. Notifications for other members are ignored; a match
     * reloads the member and refreshes labels, header and rows, in that order.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.memberDidUpdated) {
            String memberId = args[0].toString();
            if (TextUtils.equals(userId, memberId)) {
                member = MessagesStorage.getInstance().findMemberWithHXId(userId);
                setLabels(member.getLabels());
                bindHeader();
                rebuildRows();
            }
        }
    }

    /**
     * Both client methods identify this activity to the connection manager; the same object is
     * passed to onConnectClientDestroy in onDestroy.
     */
    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return MemberProfileActivity.class;
    }

    /**
     * For request code 100 with RESULT_OK, labels are re-read from the in-memory member rather
     * than from storage, then the list is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<String> tags = member.getLabels();
            setLabels(tags);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A configuration change can alter the bar height, so the header is laid out again before the
     * next draw.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        attachPreDrawListener();
    }

    /**
     * Runs in order: read extras, finish on an empty id or an unknown member, load labels,
     * register the observer, build the views, lay out the rows, then start the request. The
     * observer is registered only after both checks pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("user_id", null);
        enableChat = bundle.getBoolean("enable_chat", true);
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        member = MessagesStorage.getInstance().findMemberWithHXId(userId);
        if (member == null) {
            finish();
            return;
        }
        List<String> tags = member.getLabels();
        setLabels(tags);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.memberDidUpdated);
        container = new ActionBarLayout.LinearLayoutContainer(this);
        actionBar = new ActionBar(this);
        setContentView(container, actionBar);

        if (!TextUtils.isEmpty(userId)) {
            actionBar.setBackgroundColor(ThemeColors.primaryColor);
        }

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // Starts fully expanded at 88dp, the same height as the header row, so the header lines up
        // with the top of the list.
        actionBar.setExtraHeight(AndroidUtilities.dp(88));
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false);
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
        clearMenu();
        adapter = new MemberMenuAdapter(this);

        // Every child is drawn through super.drawChild. For the list child, the loop only finds
        // the visible ActionBar sibling and reads its height when it casts shadows.
        rootLayout = new FrameLayout(this) {
            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
                boolean result;
                if (child == listView) {
                    result = super.drawChild(canvas, child, drawingTime);
                    if (container != null) {
                        int actionBarHeight = 0;
                        int childCount = getChildCount();
                        for (int a = 0; a < childCount; a++) {
                            View view = getChildAt(a);
                            if (view == child) {
                                continue;
                            }
                            if (view instanceof ActionBar && view.getVisibility() == VISIBLE) {
                                if (((ActionBar) view).getCastShadows()) {
                                    actionBarHeight = view.getMeasuredHeight();
                                }
                                break;
                            }
                        }

                    }
                } else {
                    result = super.drawChild(canvas, child, drawingTime);
                }
                return result;
            }
        };

        FrameLayout frameLayout = rootLayout;
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        avatarView = CloudImageView.create(this);
        avatarView.setRound(AndroidUtilities.dp(30));
        // The avatar, name and subtitle live inside the action bar so they move with its extra
        // height. These starting values equal layoutHeader at diff 1: size 42 + 18 = 60dp, left
        // 17dp, bottom 22dp.
        actionBar.addView(avatarView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.width = AndroidUtilities.dp(60);
        layoutParams.height = AndroidUtilities.dp(60);
        layoutParams.leftMargin = AndroidUtilities.dp(17);
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = AndroidUtilities.dp(22);
        avatarView.setLayoutParams(layoutParams);

        nameView = new TextView(this);
        nameView.setTextColor(0xffffffff);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT);
        nameView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        actionBar.addView(nameView);
        layoutParams = (FrameLayout.LayoutParams) nameView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.leftMargin = AndroidUtilities.dp(120 - 23);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        // 51dp is layoutHeader's expanded value: 29dp plus the 22dp avatar bottom margin. The
        // subtitle's 30dp likewise equals 8dp plus 22dp.
        layoutParams.bottomMargin = AndroidUtilities.dp(51);
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        nameView.setLayoutParams(layoutParams);

        subtitleView = new TextView(this);
        subtitleView.setTextColor(AvatarDrawable.getProfileTextColorForId(5));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity(Gravity.LEFT);
        actionBar.addView(subtitleView);
        layoutParams = (FrameLayout.LayoutParams) subtitleView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.leftMargin = AndroidUtilities.dp(120 - 23);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        layoutParams.bottomMargin = AndroidUtilities.dp(30);
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        subtitleView.setLayoutParams(layoutParams);

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        AndroidUtilities.setListViewEdgeEffectColor(listView, AvatarDrawable.getProfileBackColorForId(5));
        rootLayout.addView(listView);
        layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP;
        listView.setLayoutParams(layoutParams);
        // The ids 0 to 3 here line up with the indices handled in the menus cell delegate.
        List<MenuEntity> menuItems = new ArrayList<>();
        menuItems.add(new MenuEntity(0, R.drawable.ic_forum_white_24dp, R.color.md_blue_400, "ERP会员"));
        menuItems.add(new MenuEntity(1, R.drawable.ic_redeem_white_24dp, R.color.md_deep_orange_400, "用药提醒"));
        menuItems.add(new MenuEntity(2, R.drawable.ic_beenhere_white_24dp, R.color.md_green_400, "最近订单"));
        menuItems.add(new MenuEntity(3, R.drawable.ic_beenhere_white_24dp, R.color.md_amber_400, "会员关怀"));
        adapter.setMenus(menuItems);
        listView.setAdapter(adapter);
        // The tag row opens the label editor with the member's primary id, ERP guid and label
        // string; the label row calls openLabelPicker.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == tagPosition) {
                    if (member != null) {
                        ActivityNavigator.openMemberLabelEditor(MemberProfileActivity.this, member.getPrimaryId(), member.getERPGuid(), member.getLabelsStr());
                    }
                } else if (position == labelPosition) {
                    openLabelPicker();
                }
            }
        });

        // Added after the list so the bar, with the header views it holds, draws over the list.
        // The floating button, added next, draws over both.
        rootLayout.addView(actionBar);

        if (!TextUtils.isEmpty(userId) && enableChat) {
            floatingButton = new ImageView(this);
            floatingButton.setBackgroundResource(R.drawable.floating_user_states);
            floatingButton.setScaleType(ImageView.ScaleType.CENTER);
            floatingButton.setImageResource(R.drawable.floating_message);
            floatingButton.setPadding(0, AndroidUtilities.dp(3), 0, 0);
            rootLayout.addView(floatingButton);


            // On API 21 and above, pressing raises translationZ from 2dp to 4dp and releasing
            // lowers it back. The 56dp oval outline gives the shadow its shape.
            if (Build.VERSION.SDK_INT >= 21) {
                StateListAnimator animator = new StateListAnimator();
                animator.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(floatingButton, "translationZ", AndroidUtilities.dp(2), AndroidUtilities.dp(4)).setDuration(200));
                animator.addState(new int[]{}, ObjectAnimator.ofFloat(floatingButton, "translationZ", AndroidUtilities.dp(4), AndroidUtilities.dp(2)).setDuration(200));
                floatingButton.setStateListAnimator(animator);
                floatingButton.setOutlineProvider(new ViewOutlineProvider() {
                    @SuppressLint("NewApi")
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, AndroidUtilities.dp(56), AndroidUtilities.dp(56));
                    }
                });
            }

            layoutParams = (FrameLayout.LayoutParams) floatingButton.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.leftMargin = AndroidUtilities.dp(0);
            layoutParams.rightMargin = AndroidUtilities.dp(16);
            // Only the horizontal position is set here; layoutHeader sets the vertical position
            // from the bar height.
            layoutParams.gravity = Gravity.RIGHT;
            floatingButton.setLayoutParams(layoutParams);

            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(userId)) {
                    }
                }
            });
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback; updateHeaderOffset lays out again only when the
                // offset actually changes.
                updateHeaderOffset();
            }
        });

        // Positions must exist before the first draw. loadUserDetails then sets loading, which
        // rebuilds the rows with the loading row in place of the label row.
        rebuildRows();
        loadUserDetails();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate; the connection client is released before the
        // superclass teardown.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.memberDidUpdated);
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onDialogDismiss() {
        // Redraws the visible rows after a dialog closes, without rebuilding positions.
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    /**
     * With ERP configuration present, goes straight to the VIP search for the member's guid.
     * Otherwise it shows a dialog whose positive button opens the ERP settings; the negative
     * button only dismisses.
     */
    private void showNoErpDialog() {
        boolean noConfig = ErpPasswordGate.isAppConfigMissing();
        if (!noConfig) {
            ActivityNavigator.openCustomerVipSearchFromPrimary(MemberProfileActivity.this, member.getERPGuid());
        } else {
            new AlertDialog.Builder(MemberProfileActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage("未检测到所属企业的ERP配置,是否去查看?")
                    .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityNavigator.openErpSettings(MemberProfileActivity.this);
                        }
                    })
                    .setNegativeButton("取消", null).create().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes rows and header on return, since storage may have changed while away, then
        // schedules a header layout for the current bar height.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bindHeader();
        attachPreDrawListener();
    }
}
