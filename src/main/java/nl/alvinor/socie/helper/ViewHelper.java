package nl.alvinor.socie.helper;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class ViewHelper {

	private ViewHelper() {
		// Private constructor.
	}

	/**
	 * Runs reloadAction each time the window regains focus while the view's fragment is added;
	 * does nothing below API 18.
	 */
	public static void addWindowFocusReloadObserver(View view, Runnable reloadAction) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The owning fragment is resolved once, when the listener is registered.
			Fragment fragment = FragmentManager.findFragment(view);
			view.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
				if (hasFocus && view.getContext() != null && fragment.isAdded()) {
					reloadAction.run();
				}
			});
		}
	}
}
