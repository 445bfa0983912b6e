/*
 * One palette, CUTE, of five RGB body colours.
 */
package yo.lib.town.car;

/**
 * Car body palettes.
 */
public class CarColor {
    public static final int[] CUTE = {0xf7a8c4, 0x9fd8f5, 0xfff08a, 0xb7eaa1, 0xd7b8f3};
}
