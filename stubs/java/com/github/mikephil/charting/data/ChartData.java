// Stand-in for MPAndroidChart v3 ChartData: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
// The data sets of one chart; the value text settings given here go to every data set.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> mDataSets;

    public ChartData(List<T> sets) {
        mDataSets = sets;
    }

    /**
     * An index out of range throws here, whereas the library's data returns null.
     */
    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setValueTypeface(Typeface tf) {
        for (T set : mDataSets) {
            set.setValueTypeface(tf);
        }
    }
}
