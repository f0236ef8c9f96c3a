/*
 * Checks two lazy defaults in the model. Module.getPreferences returns a non-null object and keeps
 * returning that same instance until it is set to null. ModulePreferences reports an unset
 * days-visible value as zero.
 */
package nl.alvinor.socie.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.alvinor.socie.model.nested.ModulePreferences;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    @Test
    public void preferencesAreCreatedOnceAndRecreatedAfterNull() {
        Module module = new Module();
        ModulePreferences first = module.getPreferences();
        assertNotNull(first);
        assertSame(first, module.getPreferences());

        // Clearing the preferences makes the next read build a new object, so the fresh instance
        // differs from the first one.
        module.setPreferences(null);
        ModulePreferences fresh = module.getPreferences();
        assertNotNull(fresh);
        assertNotSame(first, fresh);
    }

    @Test
    public void daysVisibleReadsNullAsZero() {
        ModulePreferences preferences = new ModulePreferences();
        // No value has been set yet, and the getter still answers with zero rather than null.
        assertEquals(Integer.valueOf(0), preferences.getDaysVisible());
        preferences.setDaysVisible(7);
        assertEquals(Integer.valueOf(7), preferences.getDaysVisible());
    }
}
