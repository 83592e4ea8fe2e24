// Stand-in for MPAndroidChart v3 DataSet (with what BaseDataSet holds): MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
// The entries of one data set; its label, colour and text styles are taken, not kept.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mValues;

    public DataSet(List<T> values, String label) {
        mValues = values;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    /**
     * The colour is dropped, whereas the library's data set keeps it as its only colour.
     */
    public void setColor(int color) {
    }

    @Override
    public void setValueTypeface(Typeface tf) {
    }

    @Override
    public void setValueTextSize(float size) {
    }

    public void setFormLineWidth(float formLineWidth) {
    }

    public void setFormSize(float formSize) {
    }
}
