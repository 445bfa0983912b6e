/*
 * Plain enum of three status constants with no fields or methods.
 */
package yo.lib.skyeraser.core;

public enum UndoStatus {
    OK,
    WARNING_UNDO_AUTO,
    NOTHING,
}
