// Stand-in for MPAndroidChart v3 Description: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
