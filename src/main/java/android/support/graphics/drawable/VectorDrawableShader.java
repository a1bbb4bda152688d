package android.support.graphics.drawable;

import android.graphics.Path;
import android.support.v4.graphics.PathParser;

/**
 * Turns a vector drawable's pathData into a Path, through the support library's path parser.
 */
public class VectorDrawableShader {

    public static Path parsePath(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
