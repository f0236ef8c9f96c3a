package nl.alvinor.socie.helper;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class ViewHelper {

	private ViewHelper() {
		// Private constructor.
	}

	/**
	 * Runs reloadAction each time the window regains focus while the view's fragment is added and
	 * the view is attached, so a destroyed view leaves no listener behind; does nothing below API 18.
	 */
	public static void addWindowFocusReloadObserver(View view, Runnable reloadAction) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The owning fragment is resolved once, when the listener is registered.
			Fragment fragment = FragmentManager.findFragment(view);
			ViewTreeObserver.OnWindowFocusChangeListener listener = hasFocus -> {
				if (hasFocus && view.getContext() != null && fragment.isAdded()) {
					reloadAction.run();
				}
			};
			View.OnAttachStateChangeListener attachment = new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					v.getViewTreeObserver().addOnWindowFocusChangeListener(listener);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					v.getViewTreeObserver().removeOnWindowFocusChangeListener(listener);
				}
			};
			view.addOnAttachStateChangeListener(attachment);
			if (view.isAttachedToWindow()) {
				attachment.onViewAttachedToWindow(view);
			}
		}
	}
}
