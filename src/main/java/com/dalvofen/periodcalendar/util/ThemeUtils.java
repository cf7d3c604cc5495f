/*
 * Resolves a theme attribute through the context's theme, following references, into a resource id
 * or a literal value.
 */
package com.dalvofen.periodcalendar.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {

    /**
     * The resource id a theme attribute of the context's theme points at, or the attribute's own
     * value (e.g. a literal colour) when it points at no resource.
     */
    public static int getThemeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // resourceId is 0 when the chain ends in a literal, so data is returned instead.
        return value.resourceId != 0 ? value.resourceId : value.data;
    }
}
