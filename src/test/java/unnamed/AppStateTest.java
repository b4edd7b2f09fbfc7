package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    /** Dialog widths and sticker handles are sized with dpToPx: 320 dp at density 3 is 960 px. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void dpToPxScalesByTheDisplayDensity() {
        assertEquals(960, AppState.dpToPx(320));
        // xxhdpi is density 3, so a w360dp screen is 360 × 3 = 1080 px wide.
        assertEquals(1080, AppState.getScreenWidth());
    }
}
