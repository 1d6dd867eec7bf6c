/*
 * Holds a menu entry's ID and its edit, delete and return flags; insertnotetop only sets the ID.
 */
package com.cyrivio.administrator.QuickNote.master;

public class Cmainmenumap {

    public int
            menu_ID = 0;
    public boolean
            isedit = false,
            isdel = false,
            isreturn = false;

    //初始化
    public boolean insertnotetop(int IDs) {
        menu_ID = IDs;
        return true;
    }
}
