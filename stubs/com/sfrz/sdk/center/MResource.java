/*
 * Small replacement, for this project, of the outside SDK helper of the same name (not served by
 * any registry): finds a resource of the app by its type and name.
 */
package com.sfrz.sdk.center;

import android.content.Context;

public class MResource {

    /**
     * @return the id of the resource in the app's package, 0 when there is none
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

}
