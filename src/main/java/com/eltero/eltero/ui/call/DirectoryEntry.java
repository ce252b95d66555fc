/*
 * Plain data for one directory row: an image type, a name and a status text.
 */
package com.eltero.eltero.ui.call;

public final class DirectoryEntry {
    int type;
    String name;
    String status;
}
