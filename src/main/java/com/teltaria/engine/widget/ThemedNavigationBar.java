/*
 * Linear layout whose background follows the navigation bar theme and which registers for theme
 * updates. The constructor reads the android:background resource id and maps it through the
 * manager held in the controller's scannerView field. It sets the mapped background when that
 * differs and adds the view to the manager's listener list, and finalize removes it again. Both
 * list changes hold the manager's lock.
 */
package com.teltaria.engine.widget;

import app.theme.BarcodeScannerController;
import app.theme.NavigationBarThemeManager;
import app.theme.ThemeBackgroundAware;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * @brief
 * A simple layout whose background is resolved according to the current theme.
 * This layout registers itself with the theme manager and unregisters itself
 * when it is finalized.
 */
public class ThemedNavigationBar extends LinearLayout implements ThemeBackgroundAware {

    /**
     * Background resource id from the XML, or 0 when the attribute is absent or is not a resource
     * reference.
     */
    public int themeBackgroundId;

    public ThemedNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        themeBackgroundId = 0;
        int bg = 0;
        int count = attrs.getAttributeCount();

        for (int i = 0; i < count; i++) {
            if (attrs.getAttributeNameResource(i) == android.R.attr.background) {
                bg = attrs.getAttributeResourceValue(i, 0);
                break;
            }
        }

        themeBackgroundId = bg;

        int bgId;

        if (isInEditMode()) {
            bgId = themeBackgroundId;
        } else {
        	NavigationBarThemeManager tsm = (NavigationBarThemeManager)BarcodeScannerController.getInstance(context).scannerView;
            bgId = tsm.resolveThemeResource(themeBackgroundId);
        }

        // The XML background is already set, so only a different, nonzero id replaces it.
        if (bgId != 0 && themeBackgroundId != bgId) {
            setBackgroundResource(bgId);
        }
        
        if(!this.isInEditMode()) {
        	NavigationBarThemeManager manager = (NavigationBarThemeManager)BarcodeScannerController.getInstance(context).scannerView;
        	// The list is changed under the manager's lock, the same lock that finalize takes for
        	// removal.
        	synchronized (manager) {
        		manager.themeListeners.add(this);
        	}
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Nothing was registered in the layout editor, so there is nothing to remove.
        if(!this.isInEditMode()) {
        	NavigationBarThemeManager manager = (NavigationBarThemeManager)BarcodeScannerController.getInstance(getContext()).scannerView;
        	synchronized (manager) {
        		manager.themeListeners.remove(this);
        	}
        }
        super.finalize();
    }
}
