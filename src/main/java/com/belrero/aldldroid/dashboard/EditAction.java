/*
 * Lists three edit operations: add, edit and remove.
 */
package com.belrero.aldldroid.dashboard;

public enum EditAction {
    ADD, EDIT, REMOVE
}
