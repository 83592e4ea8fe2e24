// Stand-in for MPAndroidChart v3 ILineDataSet: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * Declares nothing of its own, unlike the real ILineDataSet, which adds calls such as getMode and
 * getCircleRadius.
 */
public interface ILineDataSet extends IDataSet<Entry> {
}
