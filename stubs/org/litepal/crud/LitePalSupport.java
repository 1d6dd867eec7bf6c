/*
 * Stand-in for the LitePal ORM library, written for this project: the base class of the stored
 * models. It holds the row key (column "id"); org.litepal.LitePal does the SQL.
 */
package org.litepal.crud;

import java.io.Serializable;

import org.litepal.LitePal;

public class LitePalSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    //行号，0 表示尚未保存（由 LitePal 读写）
    private long id = 0;

    //未保存时插入新行，已保存时按 id 更新该行
    public boolean save() {
        return LitePal.saveRow(this);
    }

    //删除该行，返回删除的行数
    public int delete() {
        return LitePal.deleteRow(this);
    }

    public boolean isSaved() {
        return id > 0;
    }
}
