package com.mx.brirarix.util;

/**
 * SpaceItemDecoration for a 4-column grid.
 */
public class SpaceItemDecoration4 extends SpaceItemDecoration {
    public SpaceItemDecoration4(int space) {
        super(space, 4);
    }
}
