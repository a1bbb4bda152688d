/*
 * Reads a vector drawable's XML resource into a VectorData holding its viewport size, its path
 * data string and an android.graphics.Path built from that string. parseVector walks the
 * pull-parser events for the whole root element and takes values from the vector and path tags it
 * meets. ICON_RES_IDS lists drawable resources of this kind.
 */
package com.drarotra.lockscreen.photo.custom.vector;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.PathParser;

import com.os8.lockscreen.photo.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VectorParser {

    private static final String TAG_VECTOR = "vector";

    private static final String TAG_PATH = "path";

    public static int counter = 0;

    public static int[] ICON_RES_IDS = {
            R.drawable.ic_circle_24dp,
            R.drawable.shape_svg_2,
            R.drawable.shape_svg_3,
            R.drawable.shape_svg_4,
            R.drawable.shape_svg_8,
            R.drawable.shape_svg_9,
            R.drawable.shape_svg_10,
            R.drawable.shape_svg_11,
            R.drawable.shape_svg_13,
            R.drawable.shape_svg_14,
            R.drawable.shape_svg_15,
            R.drawable.shape_svg_16,
            R.drawable.shape_svg_17,
            R.drawable.shape_svg_18,
            R.drawable.shape_svg_19,
            R.drawable.shape_svg_24,
            R.drawable.shape_svg_25,
    };

    public static VectorData parseVector(Resources resources, @DrawableRes int resId)
            throws XmlPullParserException, IOException {
        // The parser is closed in the finally block, even when parsing throws.
        XmlResourceParser parser = resources.getXml(resId);

        try {
            int eventType;
            // Skips the prolog and whitespace until the root start tag, or the end of the document
            // if it has none.
            while ((eventType = parser.next()) != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                // do nothing
            }
            VectorData data = new VectorData();
            eventType = parser.getEventType();
            // The root sits at depth 1, so outerDepth is 2. The loop stops at the root's END_TAG,
            // which reports depth 1, and runs past the child end tags, which report depth 2.
            int outerDepth = parser.getDepth() + 1;
            // The namespace of the root's first attribute is used for every lookup below.
            String attr = parser.getAttributeNamespace(0);
            while (eventType != XmlPullParser.END_DOCUMENT &&
                    !(parser.getDepth() < outerDepth && eventType == XmlPullParser.END_TAG)) {
                if (eventType == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case TAG_VECTOR:
                            // Without a viewport attribute the width or height stays at -1.
                            data.viewportWidth = parser.getAttributeFloatValue(attr, "viewportWidth", -1);
                            data.viewportHeight = parser.getAttributeFloatValue(attr, "viewportHeight", -1);
                            break;
                        case TAG_PATH:
                            // Each path tag overwrites the previous one, so only the last path's
                            // data ends up in the result.
                            data.pathData = parser.getAttributeValue(attr, "pathData");
                            break;
                    }
                }
                eventType = parser.next();
            }

            // The Path is built once, after the whole document has been read, from whichever
            // pathData was stored last.
            data.path = PathParser.createPathFromPathData(data.pathData);
            return data;
        } finally {
            parser.close();
        }
    }

    /**
     * A plain holder for the parse results, filled field by field by parseVector.
     */
    public static class VectorData {

        public float viewportWidth;

        public float viewportHeight;

        public String pathData;

        public Path path;

        private VectorData(String pathData, float width, float height) {
            this.pathData = pathData;
            viewportWidth = width;
            viewportHeight = height;
        }

        private VectorData() {}
    }
}
