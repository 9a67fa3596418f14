/*
 * Forces a PopupMenu to show item icons by reaching its private mPopup helper through reflection
 * and calling setForceShowIcon(true) on it.
 */
package com.evriro.webdevelopment.utils;

import android.support.v7.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PopupMenuHelper {
    // Makes the popup menu show item icons by calling setForceShowIcon through reflection
    public static void forceShowIcons( PopupMenu menu ){
        try {
            // getDeclaredFields covers only the menu's own class; if no mPopup field or no such
            // method exists, the error is printed and the menu is left unchanged.
            Field[] fields = menu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
