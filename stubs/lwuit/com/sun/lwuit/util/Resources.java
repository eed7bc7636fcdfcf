/*
 * Stand-in for LWUIT's Resources (com.sun.lwuit.util), written for this project from the app's
 * calls. It is not the toolkit's own code and does not read the toolkit's own file format.
 */
package com.sun.lwuit.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import com.sun.lwuit.Font;
import com.sun.lwuit.Image;

/**
 * The app's resource file, read from the jar. It is UTF-8 text in sections; each section starts
 * with a header line and runs to the next header:
 *
 * <pre>
 * # a comment line (outside data sections)
 * &#64;image NAME          the lines below are the Base64 text of a PNG
 * &#64;font NAME           one line: face (system, proportional, monospace), style (plain, bold,
 *                     italic, bolditalic) and size (small, medium, large)
 * &#64;theme NAME          lines key=value, see UIManager
 * &#64;l10n LOCALE NAME    lines key=value: the texts of one language
 * &#64;data NAME           the lines below as they stand
 * </pre>
 */
public class Resources {

    private final Hashtable sections = new Hashtable();

    private Resources() {
    }

    public static Resources open(String path) throws IOException {
        InputStream in = Resources.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("No resource " + path);
        }
        Resources r = new Resources();
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer();
        String header = null;
        StringBuffer body = new StringBuffer();
        int c;
        do {
            c = reader.read();
            if (c != '\n' && c != -1) {
                if (c != '\r') {
                    line.append((char) c);
                }
                continue;
            }
            String l = line.toString();
            line.setLength(0);
            if (l.startsWith("@") || c == -1) {
                if (header != null) {
                    if (c == -1 && !l.startsWith("@")) {
                        body.append(l);
                    }
                    r.sections.put(header, body.toString());
                }
                header = l.startsWith("@") ? l.substring(1).trim() : null;
                body.setLength(0);
            } else if (header != null && (header.startsWith("data ") || !l.startsWith("#"))) {
                body.append(l).append('\n');
            }
        } while (c != -1);
        reader.close();
        return r;
    }

    private String section(String kind, String name) throws IOException {
        String s = (String) sections.get(kind + " " + name);
        if (s == null) {
            throw new IOException("No " + kind + " " + name);
        }
        return s;
    }

    private String find(String kind, String name) {
        try {
            return section(kind, name);
        } catch (IOException e) {
            return null;
        }
    }

    public Image getImage(String name) {
        String s = find("image", name);
        if (s == null) {
            return null;
        }
        byte[] png = decodeBase64(s);
        return Image.createImage(png, 0, png.length);
    }

    public Font getFont(String name) {
        String s = find("font", name);
        if (s == null) {
            return null;
        }
        s = s.trim();
        int face = s.startsWith("system") ? Font.FACE_SYSTEM : s.startsWith("monospace") ? Font.FACE_MONOSPACE : Font.FACE_PROPORTIONAL;
        int style = (s.indexOf("bold") >= 0 ? Font.STYLE_BOLD : 0) | (s.indexOf("italic") >= 0 ? Font.STYLE_ITALIC : 0);
        int size = s.endsWith("small") ? Font.SIZE_SMALL : s.endsWith("large") ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
        return Font.createSystemFont(face, style, size);
    }

    public Hashtable getTheme(String name) {
        return properties(find("theme", name));
    }

    public Hashtable getL10N(String name, String locale) {
        return properties(find("l10n", locale + " " + name));
    }

    public InputStream getData(String name) {
        String s = find("data", name);
        if (s == null) {
            return null;
        }
        try {
            return new ByteArrayInputStream(s.getBytes("UTF-8"));
        } catch (IOException e) {
            return new ByteArrayInputStream(s.getBytes());
        }
    }

    private static Hashtable properties(String s) {
        Hashtable h = new Hashtable();
        if (s == null) {
            return h;
        }
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = s.length();
            }
            String l = s.substring(start, end);
            int eq = l.indexOf('=');
            if (eq > 0) {
                h.put(l.substring(0, eq).trim(), l.substring(eq + 1));
            }
            start = end + 1;
        }
        return h;
    }

    /**
     * Base64; line breaks and padding are passed over. The emulator's own coder cannot be used:
     * the MIDlet's class loader does not reach it.
     */
    private static byte[] decodeBase64(String s) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = alphabet.indexOf(s.charAt(i));
            if (v >= 0) {
                buffer = (buffer << 6 | v) & 0xfff;
                bits += 6;
                if (bits >= 8) {
                    bits -= 8;
                    out.write(buffer >> bits);
                }
            }
        }
        return out.toByteArray();
    }
}
