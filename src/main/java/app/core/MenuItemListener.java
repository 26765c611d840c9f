/*
 * Callbacks that receive the menu builder and the item when an item is selected or hovered.
 */
package app.core;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuItemListener {
    void onMenuItemSelected(MenuBuilder menu,
        MenuItem item);
    void onMenuItemHovered(MenuBuilder menu,
        MenuItem item);
}
