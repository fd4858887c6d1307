// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): a plain view that keeps its data and, on a tap, reports the value at the tapped x index. It draws no chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class Chart<T extends ChartData<?>> extends View {
    private T data;
    private boolean touchEnabled = true;
    private OnChartValueSelectedListener listener;

    public Chart(Context context) {
        super(context);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setNoDataText(String text) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public void setDescription(String text) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    /** The x labels share the width equally; a tap selects the first series' entry under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getXVals().isEmpty() || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            int count = data.getXVals().size();
            // Unlike MPAndroidChart, which maps a touch through the chart's content area and picks
            // the series closest to the touch's y value, this stub splits the whole view width
            // evenly and takes the first series with an entry there: with 4 labels on a 400-pixel
            // view, a tap at x=250 gives index 2.
            int xIndex = Math.max(0, Math.min(count - 1, (int) (event.getX() * count / getWidth())));
            List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                Entry e = sets.get(i).getEntryForXIndex(xIndex);
                if (e != null) {
                    listener.onValueSelected(e, i, new Highlight(xIndex, i));
                    return true;
                }
            }
            listener.onNothingSelected();
        }
        return true;
    }
}
