/*
 * Looks up a resource id by name, type and package; getIdentifier gives 0 when nothing matches.
 */
package com.solvenor.android.library.util;

import android.content.res.Resources;

public class ResourceUtils {
    public static Integer getResourceId(final Resources resources, final String packageName, final String resourceName, final String resourceType) {
        return resources.getIdentifier(resourceName, resourceType, packageName);
    }
}
