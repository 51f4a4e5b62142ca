/* Stand-in for LiteOrm's AssignType (LiteOrm is not served here): who assigns a primary key. */
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
