package yo.lib.skyeraser.utils;

/**
 * Type of an action mode holder field that the editor keeps but does not use yet.
 */
public class ActionModeWrapper {
}
