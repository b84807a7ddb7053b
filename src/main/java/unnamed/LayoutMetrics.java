/*
 * measure computes static pixel sizes and positions once, and cardLeft and cardTop read them to
 * turn a row and column into a card's corner, so measure must run first. Every value comes from
 * integer arithmetic on the height, and card width is tied to card height at 2:3.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Board geometry in pixels, from the screen size given to measure. The user's and Android's
 * panels take the left fifth, the piles the right edge, and the play area the rest: Android's hand
 * at the top, two table rows of six slots, the user's hand at the bottom.
 */
public class LayoutMetrics {

    public static int boardWidth;
    public static int boardHeight;
    public static int margin;
    public static int spacing;
    public static int cardWidth;
    public static int cardHeight;
    public static int topCardWidth;
    public static int topCardHeight;
    public static int bottomCardWidth;
    public static int tableCardHeight;
    public static int userPanelWidth;
    public static int opponentPanelWidth;
    public static int userPanelTop;
    public static int photoSize;
    public static int deckTop;
    /** Horizontal centre of the play area. */
    public static int playCentre;

    public static void measure(int width, int height) {
        boardWidth = width;
        boardHeight = height;
        // These are at least 2 and 4 pixels on short screens; a height of 720 gives margin 10 and
        // spacing 20.
        margin = Math.max(2, height / 72);
        spacing = Math.max(4, height / 36);
        // Four card rows and three gaps fill the height between the margins. A height of 720 gives
        // (720 - 20 - 60) / 4 = 160, and 160 * 2 / 3 = 106 wide.
        cardHeight = (height - 2 * margin - 3 * spacing) / 4;
        cardWidth = cardHeight * 2 / 3;
        topCardWidth = bottomCardWidth = cardWidth;
        topCardHeight = tableCardHeight = cardHeight;
        userPanelWidth = opponentPanelWidth = width / 5;
        userPanelTop = height / 2;
        photoSize = cardHeight / 2;
        deckTop = margin;
        // This is the midpoint between the panels' right edge and the pile column's left edge;
        // 1280 by 720 gives (256 + 1280 - 106 - 10) / 2 = 710.
        playCentre = (userPanelWidth + width - cardWidth - margin) / 2;
    }

    /**
     * Rows: 0 deck at the dealer (column 0 Android, 1 the user) just past the right edge, 1 table
     * slots 0 to 11, 2 user hand, 3 Android covers, 4 Android hand waiting above the top edge,
     * 5 Android pile, 6 user pile, 7 Android's played card, 8 bouquet frames (as the piles).
     */
    public static int cardLeft(int row, int col) {
        switch (row) {
            case 0:
                return boardWidth + margin;
            case 1:
                // Six slots are centred on playCentre, with col % 6 picking the column here and
                // col / 6 picking the row in cardTop. At 1280 by 720, slot 0 starts at 342 and
                // slot 7 at 468.
                return playCentre - (6 * cardWidth + 5 * spacing) / 2 + (col % 6) * (cardWidth + spacing);
            case 5:
            case 6:
            case 8:
                return boardWidth - margin - cardWidth;
            default:
                // Three slots are centred on playCentre, used for the hands and covers; col 0
                // starts at 531 at 1280 by 720.
                return playCentre - (3 * cardWidth + 2 * spacing) / 2 + col * (cardWidth + spacing);
        }
    }

    public static int cardTop(int row, int col) {
        switch (row) {
            case 0:
                return col == 0 ? margin : boardHeight - margin - cardHeight;
            case 1:
                // The table rows sit one card and one gap below the top hand: at a height of 720,
                // slots 0 to 5 are at 190 and slots 6 to 11 at 370.
                return margin + cardHeight + spacing + (col / 6) * (cardHeight + spacing);
            case 2:
            case 6:
                return boardHeight - margin - cardHeight;
            case 4:
                // Two card heights above the screen, so the card stays out of sight until it is
                // moved.
                return -2 * cardHeight;
            case 8:
                return col == 0 ? margin : boardHeight - margin - cardHeight;
            default:
                return margin;
        }
    }

    /**
     * A card's size, or 0.8 of it when reduced, as on the details screen.
     */
    public static int cardWidth(boolean reduced) {
        // Integer arithmetic truncates, so a width of 106 reduces to 84.
        return reduced ? cardWidth * 4 / 5 : cardWidth;
    }

    public static int cardHeight(boolean reduced) {
        return reduced ? cardHeight * 4 / 5 : cardHeight;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null)
            return null;
        // Each side is rounded and kept at 1 pixel or more, since createScaledBitmap rejects a
        // zero size; a null bitmap comes back as null.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scaleX)), Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
    }
}
