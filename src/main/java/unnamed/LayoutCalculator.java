/*
 * Derives output frame sizes from the screen and stores them through PreferenceManager. The square
 * side is the screen width capped at 1080. The portrait height and width follow the screen's
 * aspect ratio, and both are rounded up to even numbers.
 */
package unnamed;

import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

public class LayoutCalculator {

    static int gcd(int x, int y) {
        // Euclid's algorithm; for example, gcd(1080, 1920) is 120, which gives x = 9 and y = 16.
        return (y != 0) ? gcd(y, x % y) : x;

    }

    public static void calculateLayout(int frameMargin) {
        int screenWidth = AppState.getScreenWidth();
        int screenHeight = AppState.getScreenHeight();
        int viewMargin = AppState.dpToPx(16);

        int gcd = gcd(screenWidth, screenHeight);
        int x = screenWidth / gcd;
        int y = screenHeight / gcd;

        if (screenWidth >= 1080) {
            PreferenceManager.setSquareSize(1080);
        } else {
            PreferenceManager.setSquareSize(screenWidth);
        }

        // For example, a 1920 screen with frameMargin 40, and 16 dp equal to 48 px, gives 1920 −
        // 80 − 48 = 1792.
        int height = screenHeight - (frameMargin * 2) - viewMargin;

        if (height % 2 != 0)
            height++;


        PreferenceManager.setPortraitHeight(height);

        // widthPlusHeight*x/(x+y) simplifies to height*x/y, the width at screen aspect. For example,
        // a height of 1800 at 9:16 gives 1012.5, which truncates to 1012.
        float widthPlusHeight = (float) (height * (x + y)) / y;
        float exactWidth = (widthPlusHeight * x) / (x + y);
        int width = (int) exactWidth;


        if (width % 2 != 0)
            width++;

        PreferenceManager.setPortraitWidth(width);

    }

}
