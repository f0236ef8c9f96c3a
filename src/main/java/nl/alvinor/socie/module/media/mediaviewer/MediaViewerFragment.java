/*
 * A full-screen dialog that pages through a list of media items with ViewPager2, with an "index of
 * count" label, a back button and a menu button. Every newInstance overload ends in the
 * four-argument one, which packs the album, items, start position and hide-menu flag into the
 * arguments. onViewCreated unpacks them before building the pager. The menu button is shown only
 * when the menu is not hidden and the current page implements OnMenuClickListener. A click on it
 * is forwarded to that page.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.Notification;

public class MediaViewerFragment extends DialogFragment {

	private ViewPager2 viewPager;
	private View backButton;
	private TextView positionTextView;
	private View menuButton;

	private MediaAlbum album;
	private ArrayList<? extends Serializable> items;
	private int position;
	private boolean hideMenu;

	private MediaViewerAdapter adapter;

	public MediaViewerFragment() {
		super();
	}

	/**
	 * A single image URL becomes a one-item list with no album, starting at 0. The adapter handles
	 * it through its String branch.
	 */
	public static MediaViewerFragment newInstance(final String imageUrl) {
		final ArrayList<Serializable> items = new ArrayList<>();
		items.add(imageUrl);
		return newInstance(null, items, 0);
	}

	public static MediaViewerFragment newInstance(final String imageUrl, final boolean hideMenu) {
		final ArrayList<Serializable> items = new ArrayList<>();
		items.add(imageUrl);
		return newInstance(null, items, 0, hideMenu);
	}

	public static MediaViewerFragment newInstance(final ArrayList<? extends Serializable> items) {
		return newInstance(null, items, 0);
	}

	public static MediaViewerFragment newInstance(final ArrayList<? extends Serializable> items, final int position) {
		return newInstance(null, items, position);
	}

	public static MediaViewerFragment newInstance(final MediaAlbum album, final ArrayList<? extends Serializable> items, final int position) {
		return newInstance(album, items, position, false);
	}

	/**
	 * A notification is wrapped the same way, so the adapter gives it a notification page.
	 */
	public static MediaViewerFragment newInstance(final Notification item) {
		final ArrayList<Serializable> items = new ArrayList<>();
		items.add(item);
		return newInstance(null, items, 0, false);
	}

	public static MediaViewerFragment newInstance(final MediaAlbum album, final ArrayList<? extends Serializable> items, final int position, final boolean hideMenu) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("album", album);
		bundle.putSerializable("items", items);
		// The position and flag are stored boxed as Integer and Boolean. The getInt and getBoolean
		// calls in onViewCreated can still read them back.
		bundle.putSerializable("position", position);
		bundle.putSerializable("hide_menu", hideMenu);
		final MediaViewerFragment mediaViewerFragment = new MediaViewerFragment();
		mediaViewerFragment.setArguments(bundle);
		return mediaViewerFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Sets the animations used when this dialog's window opens and closes.
		dialog.getWindow().setWindowAnimations(R.style.Redesign2020_WindowAnimations);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.media_viewer_fragment, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();
		if (dialog != null) {
			// This is done in onStart because the dialog's window exists by then. MATCH_PARENT
			// fills the screen, and the transparent background lets the layout show edge to edge.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// From API 30 the status bar is hidden through the insets controller. Older versions
			// use the fullscreen window flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				dialog.getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
			} else {
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        album = (MediaAlbum) getArguments().getSerializable("album");
		// The cast is unchecked. The list is whatever the newInstance overload stored, and the
		// adapter accepts any Serializable.
		items = (ArrayList<? extends Serializable>) requireArguments().getSerializable("items");
		position = requireArguments().getInt("position");
		hideMenu = requireArguments().getBoolean("hide_menu");

		viewPager = view.findViewById(R.id.view_pager);
		backButton = view.findViewById(R.id.back_button);
		positionTextView = view.findViewById(R.id.position_text_view);
		menuButton = view.findViewById(R.id.menu_button);

		// The pager must be built before updatePositionText, which reads the adapter's item count.
		initBackButton();
		initMenuButton();
		initViewPager();
		updatePositionText();
	}

	private void initBackButton() {
		backButton.setOnClickListener(new OnBackButtonClickListener());
	}

	private void initMenuButton() {
		menuButton.setOnClickListener(new OnMenuButtonClickListener());
	}

	private void initViewPager() {
		adapter = new MediaViewerAdapter(this, album, items);
		viewPager.setAdapter(adapter);
		// One page on each side of the current one is kept alive, so neighbours are created before
		// the user swipes to them.
		viewPager.setOffscreenPageLimit(1);
		viewPager.registerOnPageChangeCallback(new OnMediaPageChangeCallback());
		// Jumps to the start position without animation. This only works after setAdapter, since
		// the pager needs the item count.
		viewPager.setCurrentItem(position, false);
		// Posted rather than run now, so the pager can create the current page first. An immediate
		// lookup could find no fragment and hide the menu.
		menuButton.post(new UpdateMenuButtonRunnable());
	}

	private void updatePositionText() {
		// For example, with the pager on item 2 of 5 the label reads index "3" of count "5". A
		// single item hides the label.
		if (adapter.getItemCount() > 1) {
			final String index = String.valueOf(viewPager.getCurrentItem() + 1);
			final String count = String.valueOf(adapter.getItemCount());
			final String indexOfCount = getString(R.string.media_index_of, index, count);
			positionTextView.setText(indexOfCount);
			positionTextView.setVisibility(View.VISIBLE);
		} else {
			positionTextView.setVisibility(View.GONE);
		}
	}

	private Fragment getCurrentFragment() {
		final int currentItem = viewPager.getCurrentItem();
		return adapter.getFragment(currentItem);
	}

	private class OnBackButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			dismiss();
		}
	}

	private class OnMenuButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			final Fragment currentFragment = getCurrentFragment();

			// If the current page does not exist yet or has no menu, the click does nothing.
			if (currentFragment instanceof OnMenuClickListener) {
				((OnMenuClickListener) currentFragment).onMenuClick();
			}
		}
	}

	private class OnMediaPageChangeCallback extends ViewPager2.OnPageChangeCallback {
		@Override
		public void onPageSelected(final int position) {
			super.onPageSelected(position);
			updatePositionText();
			// The check is posted again on every page change, because the new page may differ in
			// menu support.
			menuButton.post(new UpdateMenuButtonRunnable());
		}
	}

	private class UpdateMenuButtonRunnable implements Runnable {
		@Override
		public void run() {
			final Fragment currentFragment = getCurrentFragment();

			if (!hideMenu && currentFragment instanceof OnMenuClickListener) {
				menuButton.setVisibility(View.VISIBLE);
			} else {
				menuButton.setVisibility(View.GONE);
			}
		}
	}
}
