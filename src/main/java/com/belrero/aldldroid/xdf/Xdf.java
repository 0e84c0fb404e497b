/*
 * Holds one parsed definition: a header plus lists of checksums, tables, numeric items, constants
 * and flags. The add methods append to the lists, and the list getters return those same lists, so
 * callers that change them change this object. Lookups by id scan a list front to back and return
 * the first match or null. A duplicate id therefore hides every later entry. The header starts as
 * a fresh XdfHeader, so getHeader returns non-null until setHeader is passed null.
 */
package com.belrero.aldldroid.xdf;

import java.util.ArrayList;

/**
 * The top level class that holds the various objects for a Xdf file
 *
 */
public class Xdf {
    /**
     * The lists are final but mutable; duplicates are kept in insertion order.
     */
    private final ArrayList<XdfChecksum> checksums = new ArrayList<>();
    private XdfHeader         header       = new XdfHeader();
    private final ArrayList<XdfTable> tables = new ArrayList<>();
    private final ArrayList<NumericItem> numericItems = new ArrayList<>();
    private final ArrayList<XdfConstant> constants = new ArrayList<>();
    private final ArrayList<XdfFlag> flags = new ArrayList<>();

    public void addChecksum(XdfChecksum checksum) {
        this.checksums.add(checksum);
    }

    public void addConstant(XdfConstant constant) {
        this.constants.add(constant);
    }

    public void addFlag(XdfFlag flag) {
        this.flags.add(flag);
    }

    public void addNumericItem(NumericItem numericItem) {
        this.numericItems.add(numericItem);
    }

    public void addTable(XdfTable table) {
        this.tables.add(table);
    }

    /**
     * @return the mChecksums
     */
    public ArrayList<XdfChecksum> getChecksums() {
        return checksums;
    }

    /**
     * Scans in insertion order. With two constants sharing id 5, only the first one added is ever
     * returned.
     */
    public XdfConstant getConstant(long hashId) {
        for (XdfConstant constant : constants) {
            if (constant.getObjectId() == hashId) {
                return constant;
            }
        }
        return null;
    }

    /**
     * @return the mConstants
     */
    public ArrayList<XdfConstant> getConstants() {
        return constants;
    }

    public XdfFlag getFlag(long hashId) {
        for (XdfFlag flag : flags) {
            if (flag.getObjectId() == hashId) {
                return flag;
            }
        }
        return null;
    }

    /**
     * @return the mFlags
     */
    public ArrayList<XdfFlag> getFlags() {
        return flags;
    }

    /**
     * Scans numeric items only; findObject never searches this list.
     */
    public NumericItem getNumericItem(long hashId) {
        for (NumericItem numericItem : numericItems) {
            if (numericItem.getObjectId() == hashId) {
                return numericItem;
            }
        }
        return null;
    }

    /**
     * @return the mHeader
     */
    public XdfHeader getHeader() {
        return header;
    }

    public XdfTable getTable(long hashId) {
        for (XdfTable table : tables) {
            if (table.getObjectId() == hashId) {
                return table;
            }
        }
        return null;
    }

    /**
     * @return the mTables
     */
    public ArrayList<XdfTable> getTables() {
        return tables;
    }

    /**
     * Searches constants first, then tables, then flags, and stops at the first match, so an id
     * used by both a constant and a table resolves to the constant. Numeric items and checksums
     * are not searched, and null means no match in these three lists.
     */
    public XdfObject findObject(long id) {
        for (XdfConstant constant : constants) {
            if (constant.getObjectId() == id) {
                return constant;
            }
        }
        for (XdfTable table : tables) {
            if (table.getObjectId() == id) {
                return table;
            }
        }
        for (XdfFlag flag : flags) {
            if (flag.getObjectId() == id) {
                return flag;
            }
        }
        return null;
    }

    /**
     * Replaces the header outright; a null argument is stored as is.
     */
    public void setHeader(XdfHeader header) {
        this.header = header;
    }

    public String toString() {
        return "Xdf [mHeader=" + header + ", mChecksums=" + checksums + ", mTables=" + tables
                + ", mConstants=" + constants + ", mFlags=" + flags + "]";
    }
}
