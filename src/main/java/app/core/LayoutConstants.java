/*
 * Derives layout sizes from the GameCanvas screen size: a content band inset 10 pixels per side,
 * 40 pixels tall, ending 20 above the bottom.
 */
package app.core;

interface LayoutConstants {
   int contentWidth = GameCanvas.screenWidth - 20;
   int contentTop = GameCanvas.screenHeight - 60;
   int contentBottom = GameCanvas.screenHeight - 20;
   int contentMarginX = GameCanvas.screenWidth - contentWidth >> 1;
   int contentHeight = contentBottom - contentTop;
   int contentInnerHeight = contentBottom - contentTop - 10 - 20;
   int overflowWidth = GameCanvas.screenWidth + 2;
   int halfHeight = GameCanvas.screenHeight >> 1;
}
