/*
 * Tests the shared DataController singleton: refresh flags set for one object id or for a whole
 * module type, and the check for whether content counts as new, which depends on its date and on
 * the ids already viewed. setUp clears the singleton before each test, so flags and state from one
 * test do not carry into the next.
 */
package nl.alvinor.socie.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

import nl.alvinor.socie.model.Module;

public class DataControllerTest {
    private DataController data;

    @Before
    public void setUp() {
        // getInstance() is called after clear() so that data refers to the instance the test will
        // use, not the cleared one.
        DataController.clear();
        data = DataController.getInstance();
    }

    @Test
    public void aFlagIsTakenOnceAndAModuleTypeFlagsAllItsModules() {
        Gson gson = new Gson();
        data.setModules(Arrays.asList(
                gson.fromJson("{\"_id\":\"m1\",\"type\":\"MEDIA\"}", Module.class),
                gson.fromJson("{\"_id\":\"m2\",\"type\":\"MEDIA\"}", Module.class),
                gson.fromJson("{\"_id\":\"m3\",\"type\":\"GROUPS\"}", Module.class)));

        data.setObjectIdToUpdate("Album1");
        // The flag was set as "Album1" and is removed with "album1", so ids match ignoring case.
        // The second removal returns false because a flag is consumed once.
        assertTrue(data.removeObjectIdToUpdate("album1"));
        assertFalse(data.removeObjectIdToUpdate("album1"));

        // Flagging the type "media" marks m1 and m2, whose type is MEDIA, but not m3, whose type
        // is GROUPS.
        data.setModuleTypeToUpdate("media");
        assertTrue(data.removeObjectIdToUpdate("m1"));
        assertTrue(data.removeObjectIdToUpdate("m2"));
        assertFalse(data.removeObjectIdToUpdate("m3"));
    }

    @Test
    public void contentIsNewUntilViewedAndOnlyWhenRecent() {
        Date recent = new Date(System.currentTimeMillis() - 60_000);
        // One minute older than NEW_CONTENT_MILLIS, so just outside the window in which content
        // counts as new.
        Date old = new Date(System.currentTimeMillis() - DataController.NEW_CONTENT_MILLIS - 60_000);

        assertTrue(data.isNewContent(recent, "c1"));
        assertFalse(data.isNewContent(old, "c2"));
        assertFalse(data.isNewContent(null, "c3"));

        data.addToViewedContent("c1");
        assertFalse(data.isNewContent(recent, "c1"));
        // The viewed id outlives clear(): the fresh instance still reports c1 as not new.
        DataController.clear();
        assertFalse(DataController.getInstance().isNewContent(recent, "c1"));
    }
}
