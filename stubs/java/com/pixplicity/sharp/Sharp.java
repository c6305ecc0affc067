package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Stand-in for Sharp (com.pixplicity.sharp, not served here): the SVG is parsed and drawn by AndroidSVG.
 */
public class Sharp {

    private final SVG mSvg;

    private Sharp(SVG svg) {
        mSvg = svg;
    }

    /**
     * Parses an SVG document; malformed text throws IllegalArgumentException.
     */
    public static Sharp loadString(String svg) {
        try {
            return new Sharp(SVG.getFromString(svg));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The picture, scaled to the drawable's bounds.
     */
    public Drawable getDrawable() {
        return new PictureDrawable(mSvg.renderToPicture()) {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawPicture(getPicture(), getBounds());
            }
        };
    }
}
