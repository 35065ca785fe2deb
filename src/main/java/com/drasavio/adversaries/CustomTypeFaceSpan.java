package com.drasavio.adversaries;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its text in the given typeface, such as one loaded from an asset, instead of the named
 * family.
 */
public class CustomTypeFaceSpan extends TypefaceSpan {
    private final Typeface _typeface;

    public CustomTypeFaceSpan(String family, Typeface typeface) {
        super(family);
        _typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(_typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(_typeface);
    }
}
