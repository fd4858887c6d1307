/*
 * Lays out a row of menu tiles 64 units high across the full width and moves entries that do not
 * fit into a popup list opened from a trailing more cell. onMeasure decides how many tiles fit and
 * stores it in maxCount; bindData builds one tile per inline entry with that count and records it
 * in boundCount; onLayout rebuilds when the two differ. The popup's adapter reads the same entry
 * list offset by maxCount, so its rows start where the inline tiles end, and taps on either go to
 * the delegate.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.ChartMenuSimpleEntity;

import java.util.ArrayList;
import java.util.List;

public class ChartMenuContainer extends LinearLayout {

    /**
     * Width used to count how many tiles fit; tiles may end up wider, since the measured width is
     * split evenly among them.
     */
    private static final int CellMaxWidth = AndroidUtilities.dp(96);
    static private Paint paint = null;
    private final List<ChartMenuSimpleEntity> menuSimpleEntityList = new ArrayList<>();
    private MenuDropdownAdapter adapter;
    /**
     * Number of entries shown inline; 3 until a measure pass with entries sets it.
     */
    private int maxCount = 3;
    /**
     * The maxCount that bindData split the inline cells with.
     */
    private int boundCount;
    private ChartMenuDelegate delegate;
    private ChartMenuMoreCell moreCell;
    private ListPopupWindow menuMorePopup;

    /**
     * Serves only the overflow entries, those past the first maxCount in the list.
     */
    class MenuDropdownAdapter extends BaseAdapter {

        private Context context;

      public MenuDropdownAdapter(Context context) {
        this.context = context;
      }

        public ChartMenuSimpleEntity getEntity(int position) {
            // Shifts popup positions past the inline tiles, e.g. with maxCount 3 row 0 is list
            // entry 3.
            return menuSimpleEntityList.get(position + maxCount);
        }

        @Override
        public int getCount() {
            int count = menuSimpleEntityList.size() - maxCount;
            // Clamped at 0 when every entry fits inline, so the popup then has no rows.
            return count < 0 ? 0 : count;
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new ChartMenuDropdownCell(context);
            }
            ChartMenuDropdownCell cell = (ChartMenuDropdownCell) view;
            ChartMenuSimpleEntity entity = getEntity(position);
            cell.setTextAndValue(entity.name, entity.value, entity.desc, true);
            cell.setLightColor(entity.getPrimaryColor());
            return view;
        }

    }

    public interface ChartMenuDelegate {

        public void didPressed(ChartMenuSimpleEntity entity);

    }

  public ChartMenuContainer(Context context) {
    super(context);
    init(context);
  }

  public ChartMenuContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ChartMenuContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

    private ChartMenuCell createMenuCell(int position, ChartMenuSimpleEntity entity) {
        ChartMenuCell cell = new ChartMenuCell(getContext());
        // The position stored as a tag is read back on click, and the entry is looked up in the
        // list at that moment.
        cell.setTag(position);
        cell.setValue(entity.name, entity.value, entity.desc, false);
        cell.setHighlightColor(entity.getPrimaryColor());
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    ChartMenuSimpleEntity entity = menuSimpleEntityList.get(position);
                    delegate.didPressed(entity);
                }
            }
        });
        return cell;
    }

  private void init(Context context) {
    if (paint == null) {
      paint = new Paint();
      paint.setColor(0xffd9d9d9);
      paint.setStrokeWidth(1);
    }
    setOrientation(HORIZONTAL);

        adapter = new MenuDropdownAdapter(context);

        menuMorePopup = new ListPopupWindow(context);
        menuMorePopup.setAdapter(adapter);
        menuMorePopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        menuMorePopup.setModal(true);
        menuMorePopup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
        menuMorePopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        menuMorePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        menuMorePopup.setContentWidth(AndroidUtilities.dp(224));
        menuMorePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (delegate != null) {
                    // The popup closes after any row tap, whether or not a delegate is set.
                    ChartMenuSimpleEntity entity = adapter.getEntity(position);
                    if (entity != null) {
                        delegate.didPressed(entity);
                    }
                }
                menuMorePopup.dismiss();
            }
        });
    }

    private void showMore() {
        // Does nothing when there are no overflow rows or the popup is already up.
        if (adapter.getCount() > 0 && !menuMorePopup.isShowing()) {
            menuMorePopup.setAnchorView(moreCell);
            menuMorePopup.show();
        }
    }

  public void bindData(List<ChartMenuSimpleEntity> entities) {
        // Closes the popup first, since the adapter's rows are about to change under it.
        if (menuMorePopup != null && menuMorePopup.isShowing()) {
            menuMorePopup.dismiss();
        }
    removeAllViews();
        menuSimpleEntityList.clear();
    // A null or empty argument leaves the list empty and builds no tiles.
    if (entities != null && entities.size() > 0) {
            menuSimpleEntityList.addAll(entities);
        }

        int rawCount = menuSimpleEntityList.size();
        // The split uses maxCount from the last measure pass, or 3 before any measure; onLayout
        // binds again when the measure changed it. Inline cell i always shows list entry i.
        boundCount = maxCount;
        // A more cell is added only when entries exceed the fitting count; with exactly maxCount
        // entries all show inline.
        if (rawCount > maxCount) {
            for (int i = 0; i < maxCount; i++) {
                ChartMenuCell chartMenuCell = createMenuCell(i, menuSimpleEntityList.get(i));
        addView(chartMenuCell, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }

            // A new more cell is made on each bind, which is why showMore sets the popup anchor
            // just before showing.
            moreCell = new ChartMenuMoreCell(getContext());
            moreCell.setBackgroundResource(R.drawable.list_selector);
            moreCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore();
                }
            });
            addView(moreCell, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        } else {
            for (int i = 0; i < rawCount; i++) {
                ChartMenuCell chartMenuCell = createMenuCell(i, menuSimpleEntityList.get(i));
                addView(chartMenuCell, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
    invalidate();
  }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the popup so it does not stay on screen after its anchor leaves the window.
        if (menuMorePopup != null && menuMorePopup.isShowing()) {
            menuMorePopup.dismiss();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // When the last measure fits a different number of cells than bindData split with, the
        // cells are built again; otherwise the popup's offset would not match the inline cells.
        if (menuSimpleEntityList.size() > 0 && maxCount != boundCount) {
            // Posted so the children are rebuilt after this layout pass rather than during it; the
            // copy matters because bindData clears the member list before re-adding the argument.
            // The rebuild sets boundCount to maxCount, so it does not repeat unless a later
            // measure changes it.
            post(new Runnable() {
                @Override
                public void run() {
                    bindData(new ArrayList<>(menuSimpleEntityList));
                }
            });
        }
    }

    @Override
  protected void onDraw(Canvas canvas) {
    // A one-pixel rule along the bottom edge, drawn with a paint shared by all containers.
    canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed and the width taken from the spec's size whatever its mode; children
        // are measured here directly rather than through the superclass.
        int height = AndroidUtilities.dp(64);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        int count = this.menuSimpleEntityList.size();
        if (count > 0) {
            int width = getMeasuredWidth();
            // Example where 96 units are 96 pixels, width 400 and 6 entries: 400/96 gives 4, fewer
            // than 6, so 48 is reserved and 352/96 gives 3 tiles of 117 each plus the more cell.
            maxCount = width / CellMaxWidth;
            if (maxCount < count) {
                // leave room for the "more" cell
                width -= AndroidUtilities.dp(48);
                maxCount = width / CellMaxWidth;
            }
            // With fewer entries than fit, the cells split the measured width evenly, e.g. 2
            // entries each get half.
            if (count < maxCount) {
                maxCount = count;
                width = getMeasuredWidth() / count;
            } else {
                // With count equal to maxCount, e.g. 4 entries in 400, no more cell exists and
                // each tile gets 100; a width too narrow for one tile gives maxCount 0 and tiles 0
                // wide.
                width = maxCount == 0 ? 0 : width / maxCount;
            }
            for (int a = 0, size = getChildCount(); a < size; a++) {
                View childView = getChildAt(a);
                if (childView instanceof ChartMenuCell) {
                    getChildAt(a).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                } else if (childView instanceof ChartMenuMoreCell) {
                    // The more cell always takes the reserved 48 at full height.
                    getChildAt(a).measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
        } else {
            // With no entries the count resets to 3, so the next bindData splits at 3 until a
            // measure with entries runs.
            maxCount = 3;
        }
  }

    /**
     * Receives taps from inline tiles and popup rows; with none set, tile taps do nothing and
     * popup rows only close the popup.
     */
    public void setChatMenuDelegate(ChartMenuDelegate chatMenuDelegate) {
        this.delegate = chatMenuDelegate;
    }
}
