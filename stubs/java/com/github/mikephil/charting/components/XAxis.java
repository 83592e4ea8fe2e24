// Stand-in for MPAndroidChart v3 XAxis: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps what the app gives it so it can be read back.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
