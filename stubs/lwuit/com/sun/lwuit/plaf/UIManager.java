/*
 * Stand-in for LWUIT's UIManager (com.sun.lwuit.plaf), written for this project from the app's
 * calls. It is not the toolkit's own code.
 */
package com.sun.lwuit.plaf;

import java.util.Hashtable;

/**
 * The theme and the localisation bundle. A theme maps "UIID.attribute" (selected styles:
 * "sel#UIID.attribute", falling back to the unselected one) to a value; the attributes are fgColor and bgColor (hexadecimal RGB),
 * transparency (0-255) and padding (pixels on each side). A key without "UIID." applies to every
 * component.
 */
public class UIManager {

    private static UIManager instance;
    private Hashtable theme = new Hashtable();
    private Hashtable bundle;
    private final LookAndFeel lookAndFeel = new LookAndFeel();

    public static UIManager getInstance() {
        if (instance == null) {
            instance = new UIManager();
        }
        return instance;
    }

    public void setThemeProps(Hashtable props) {
        theme = props == null ? new Hashtable() : props;
    }

    public void setResourceBundle(Hashtable b) {
        bundle = b;
    }

    /** The bundle's text for the key, or the default when the bundle lacks the key. */
    public String localize(String key, String defaultValue) {
        if (bundle != null) {
            Object v = bundle.get(key);
            if (v != null) {
                return (String) v;
            }
        }
        return defaultValue;
    }

    public LookAndFeel getLookAndFeel() {
        return lookAndFeel;
    }

    /** A new style for the component kind, from the theme over the given defaults. */
    public Style getComponentStyle(String uiid, boolean selected, int fg, int bg, int transparency, Border border) {
        String prefix = selected ? "sel#" : "";
        Style s = new Style(value(prefix, uiid, "fgColor", fg), value(prefix, uiid, "bgColor", bg),
                value(prefix, uiid, "transparency", transparency), border);
        int padding = value(prefix, uiid, "padding", -1);
        for (int side = 0; padding >= 0 && side < 4; side++) {
            s.setPadding(side, padding);
        }
        return s;
    }

    private int value(String prefix, String uiid, String attribute, int def) {
        String v = (String) theme.get(prefix + uiid + "." + attribute);
        if (v == null) {
            v = (String) theme.get(prefix + attribute);
        }
        if (v == null && prefix.length() > 0) {
            return value("", uiid, attribute, def);
        }
        if (v == null) {
            return def;
        }
        return attribute.endsWith("Color") ? Integer.parseInt(v.trim(), 16) : Integer.parseInt(v.trim());
    }
}
