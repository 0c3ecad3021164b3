/*
 * Holds one piece on screen: its image, letter, color, pixel position, square and two rectangles.
 */
package nl.ixvidex.BKS;

import android.graphics.Rect;
import android.widget.ImageView;

public class chessPiece {
    ImageView theImage;
    char letter;
    playColor color;
    int imageX;
    int imageY;
    int square;
    Rect theRect = new Rect();
    Rect moveRect = new Rect();
}
