/*
 * Checks ViewHelper.addWindowFocusReloadObserver when a fragment's view is destroyed and made
 * again. The fragment registers the observer in each onViewCreated. The test detaches and
 * re-attaches the fragment to rebuild its view, then gives one window focus. It expects exactly
 * one reload, so the observer of the destroyed view must no longer fire.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {

    /** A screen that reloads on window focus, as the module screens do from onViewCreated. */
    public static class ReloadingFragment extends Fragment {
        /**
         * Counts reload callbacks; it is package-private so the test can read it.
         */
        int reloads;

        public ReloadingFragment() {
            // Any framework layout serves, since a view is needed only to hold the observer.
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            ViewHelper.addWindowFocusReloadObserver(view, () -> reloads++);
        }
    }

    /** After the fragment's view is destroyed and made again, one focus gives one reload. */
    @Test
    public void recreatedViewReloadsOncePerFocus() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentManager fragments = activity.getSupportFragmentManager();
        ReloadingFragment screen = new ReloadingFragment();
        fragments.beginTransaction().add(android.R.id.content, screen).commitNow();
        // Detach then attach destroys and recreates the view, so onViewCreated runs twice and
        // registers an observer each time.
        fragments.beginTransaction().detach(screen).commitNow();
        fragments.beginTransaction().attach(screen).commitNow();

        ShadowViewRootImpl root = Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl());
        // Losing and then gaining focus makes one focus gain.
        root.callWindowFocusChanged(false);
        root.callWindowFocusChanged(true);
        // Runs any work posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.reloads);
    }
}
