/*
 * Checks ColorHelper's dark or light verdict on colours and the foreground colour resource it
 * picks for each verdict.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.alvinor.socie.R;

@RunWith(RobolectricTestRunner.class)
public class ColorHelperTest {

    @Test
    public void darknessFollowsPerceivedBrightness() {
        assertTrue(ColorHelper.isDarkColor(Color.BLACK));
        // A medium blue and pure red count as dark even though one channel is at or near full, so
        // the verdict follows perceived brightness, not the largest channel.
        assertTrue(ColorHelper.isDarkColor(Color.parseColor("#2196F3")));
        assertTrue(ColorHelper.isDarkColor(Color.RED));
        assertFalse(ColorHelper.isDarkColor(Color.WHITE));
        // Yellow, with full red and green, is light.
        assertFalse(ColorHelper.isDarkColor(Color.YELLOW));
        // Alpha plays no part.
        assertTrue(ColorHelper.isDarkColor(Color.argb(0, 0, 0, 0)));
    }

    @Test
    public void foregroundIsWhiteOnDarkAndPrimaryTextOnLight() {
        Context context = RuntimeEnvironment.getApplication();
        // A dark background gets the white resource and a light one gets txtPrimary. Both expected
        // values are read through ContextCompat, so the test follows the app's resource values.
        assertEquals(ContextCompat.getColor(context, R.color.white), ColorHelper.getForegroundColor(context, Color.parseColor("#1A237E")));
        assertEquals(ContextCompat.getColor(context, R.color.txtPrimary), ColorHelper.getForegroundColor(context, Color.parseColor("#FFEB3B")));
    }
}
