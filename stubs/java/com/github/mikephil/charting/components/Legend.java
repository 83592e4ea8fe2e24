// Stand-in for MPAndroidChart v3 Legend: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps what the app gives it so it can be read back.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE
    }

    private LegendForm mShape = LegendForm.SQUARE;

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public LegendForm getForm() {
        return mShape;
    }
}
