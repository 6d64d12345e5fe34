/*
 * Static utilities that change Android menus in place. They merge top-level sub menus that share
 * an item id, copy items with their check and action state, remove an item reached through a path
 * of ids, set show-as-action flags recursively, and move a top-level item to a new order. Moving
 * and merging both rebuild items through copySubMenuItems and copyItemState, which add fresh items
 * instead of editing the old ones.
 */
package app.helpers;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.view.menu.MenuItemImpl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;

public final class MenuHelper {
    public static final void mergeDuplicateSubMenus(Menu menu) {
        // Maps each item id to the sub menus found under it, in menu order. LinkedHashMap keeps
        // the ids in the order they were first seen.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        int size = menu.size();
        // Only top-level items are scanned, so repeated ids inside nested sub menus are left
        // alone.
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                SubMenu subMenu = item.getSubMenu();
                if (subMenu != null) {
                    if (linkedHashMap.containsKey(Integer.valueOf(item.getItemId()))) {
                        List list = (List) linkedHashMap.get(Integer.valueOf(item.getItemId()));
                        if (list != null) {
                            list.add(subMenu);
                        }
                    } else {
                        linkedHashMap.put(Integer.valueOf(item.getItemId()), CollectionsKt.arrayListOf(new Menu[]{subMenu}));
                    }
                }
            }
        }
        // The last sub menu with a given id receives the items of the others
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            List list2 = (List) entry.getValue();
            // Ids seen once are left untouched. For three sub menus with id 7, the items of the
            // first two are copied into the third, then removeItem(7) runs twice. Menu.removeItem
            // drops the first item with that id, so the earlier entries go and the merged last one
            // stays.
            if (list2.size() > 1) {
                Menu menu2 = (Menu) list2.get(list2.size() - 1);
                int size2 = list2.size() - 1;
                for (int j = 0; j < size2; j++) {
                    copySubMenuItems(menu2, (SubMenu) list2.get(j));
                }
                int size3 = list2.size();
                for (int k = 1; k < size3; k++) {
                    menu.removeItem(((Number) entry.getKey()).intValue());
                }
            }
        }
    }

    /**
     * Copies checkable, checked and condensed title from menuItem2 onto menuItem. Exclusive
     * checkability, the action view and the support action provider are copied only when both
     * items are MenuItemImpl, and a null view or provider is never copied over an existing one.
     */
    public static final void copyItemState(MenuItem menuItem, MenuItem menuItem2) {
        menuItem.setCheckable(menuItem2.isCheckable());
        menuItem.setChecked(menuItem2.isChecked());
        menuItem.setTitleCondensed(menuItem2.getTitleCondensed());
        if ((menuItem instanceof MenuItemImpl) && (menuItem2 instanceof MenuItemImpl)) {
            MenuItemImpl menuItemImpl = (MenuItemImpl) menuItem;
            MenuItemImpl menuItemImpl2 = (MenuItemImpl) menuItem2;
            menuItemImpl.setExclusiveCheckable(menuItemImpl2.isExclusiveCheckable());
            View actionView = menuItemImpl2.getActionView();
            if (actionView != null) {
                menuItemImpl.setActionView(actionView);
            }
            androidx.core.view.ActionProvider supportActionProvider = menuItemImpl2.getSupportActionProvider();
            if (supportActionProvider != null) {
                menuItemImpl.setSupportActionProvider(supportActionProvider);
            }
        }
    }

    /**
     * Rebuilds each item of subMenu inside menu with the same group, id, order and title, and
     * copies nested sub menus recursively. Items are added, not replaced, so copying into a menu
     * that already holds them gives duplicates.
     */
    public static final void copySubMenuItems(Menu menu, SubMenu subMenu) {
        int size = subMenu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = subMenu.getItem(i);
            if (item.hasSubMenu()) {
                SubMenu subMenu2 = item.getSubMenu();
                if (subMenu2 != null) {
                    copySubMenuItems(menu.addSubMenu(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle()), subMenu2);
                }
            } else {
                MenuItem menuItemAdd = menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
                copyItemState(menuItemAdd, item);
            }
        }
    }

    /**
     * Treats list as a chain of item ids from menu down through sub menus, then removes itemId
     * from the last sub menu reached. For example, the path [1, 4] finds item 1, steps into its
     * sub menu, finds 4 and removes itemId from 4's sub menu. If any step finds no item or no sub
     * menu, nothing is removed; an empty path removes from menu itself.
     */
    public static final void removeItemAtPath(List list, Menu menu, int itemId) {
        Menu subMenu = menu;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            int pathId = ((Number) it.next()).intValue();
            MenuItem menuItemFindItem = subMenu != null ? subMenu.findItem(pathId) : null;
            subMenu = menuItemFindItem != null ? menuItemFindItem.getSubMenu() : null;
        }
        if (subMenu != null) {
            subMenu.removeItem(itemId);
        }
    }

    /**
     * Applies the value mapped to each item's id and then descends into sub menus. Items with no
     * entry keep their current setting.
     */
    public static final void applyShowAsAction(Menu menu, Map<Integer, Integer> map) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            Integer num = map.get(Integer.valueOf(item.getItemId()));
            if (num != null) {
                item.setShowAsAction(num.intValue());
            }
            if (item.hasSubMenu()) {
                SubMenu subMenu = item.getSubMenu();
                if (subMenu != null) {
                    applyShowAsAction(subMenu, map);
                }
            }
        }
    }

    /**
     * Checks only the direct items, so an id that exists only inside a sub menu is not matched,
     * and null is returned.
     */
    private static MenuItem findTopLevelItem(Menu menu, int itemId) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public static final void reorderItem(Menu menu, int itemId, int order) {
        MenuItem menuItemAdd;
        // Sets bit 65536 on top of the requested order, so 3 becomes 65539.
        int newOrder = order | 65536;
        MenuItem menuItemFindItem = findTopLevelItem(menu, itemId);
        if (menuItemFindItem != null) {
            // The old item is removed before it is re-added under the same id, so the menu never
            // holds both. When the id is absent nothing happens.
            menu.removeItem(itemId);
            if (menuItemFindItem.hasSubMenu()) {
                SubMenu subMenu = menuItemFindItem.getSubMenu();
                if (subMenu != null) {
                    // The sub menu header is rebuilt without a copyItemState call. If hasSubMenu
                    // is true but getSubMenu returns null, the item stays removed.
                    copySubMenuItems(menu.addSubMenu(menuItemFindItem.getGroupId(), menuItemFindItem.getItemId(), newOrder, menuItemFindItem.getTitle()), subMenu);
                    return;
                }
                return;
            }
            menuItemAdd = menu.add(menuItemFindItem.getGroupId(), menuItemFindItem.getItemId(), newOrder, menuItemFindItem.getTitle());
            copyItemState(menuItemAdd, menuItemFindItem);
        }
    }
}
