package com.prinedex.ncam;

/**
 * A menu that its button's touch opens and drives, and that a touch elsewhere closes.
 */
public interface MenuTouchHandler {
    /**
     * Opens the menu, or only hides the other menu when that one is shown.
     * 
     * @param level
     *            the menu's new visibility, View.VISIBLE.
     */
    void openMenu(int level);

    /**
     * Hands on a touch of the menu's button, in the button's coordinates.
     * 
     * @param action
     *            2 for a move, which checks the item there; 1 for a release outside the button,
     *            which selects the item there
     * @param x
     *            touch x
     * @param y
     *            touch y
     */
    void onMenuTouch(int action, int x, int y);

    /**
     * Called on a touch down, at screen coordinates.
     * 
     * @param x
     *            screen x
     * @param y
     *            screen y
     * 
     * @return true if the menu was shown and the point lay outside it, which hides it.
     */
    boolean hideOnOutsideTouch(int x, int y);
}
