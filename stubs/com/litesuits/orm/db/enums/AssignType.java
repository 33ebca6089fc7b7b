package com.litesuits.orm.db.enums;

/** Replacement of LiteOrm's key assignment kinds (not served here). */
public enum AssignType {
    BY_MYSELF,
    AUTO_INCREMENT
}
