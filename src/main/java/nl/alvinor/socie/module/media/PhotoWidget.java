/*
 * A grid tile that shows one photo from an album and opens the full-screen media viewer when
 * tapped. setPhoto stores the module, album, shared item list and position, then redraws the image
 * and comments badge. album, position and moduleId are fields inherited from ImageWidget. The
 * click handler reads them later, so setPhoto must run before a tap.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;

public class PhotoWidget extends ImageWidget {

	private String imageUrl;

	private final TextView commentsIcon;

	private ArrayList<Serializable> photos;
	private AlbumPhotosResponse photo;

	public PhotoWidget(final Context context) {
		super(context);
		commentsIcon = findViewById(R.id.comments_icon);
		setupOnClickListener();
	}

	private void setupOnClickListener() {
		setOnClickListener(v -> {
			// Finds the fragment that hosts this view and opens the viewer as its child dialog,
			// starting at this tile's position in the shared list.
			final FragmentManager childFragmentManager = FragmentManager.findFragment(PhotoWidget.this).getChildFragmentManager();
			final MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(album, photos, position);
			mediaViewerFragment.show(childFragmentManager, "MEDIA_VIEWER");
		});
	}

	public void setPhoto(final String moduleId, final MediaAlbum album, final ArrayList<Serializable> photos, final int position) {
		this.moduleId = moduleId;
		this.album = album;
		this.photos = photos;
		this.position = position;
		// Only an AlbumPhotosResponse entry is stored as photo. updateContents draws nothing while
		// photo is null.
		if (photos.get(position) instanceof AlbumPhotosResponse) {
			photo = (AlbumPhotosResponse) photos.get(position);
		}
		updateContents();
	}

	private void updateContents() {
		if (photo != null) {
			updateImage();
			updateCommentsIcon();
		}
	}

	private void updateImage() {
		final String newImageUrl = ImageHelper.getLargeImageById(getContext(), photo._id);
		// Loading is skipped when the URL equals the current one, ignoring case, so rebinding the
		// same photo does not reload it. A null URL is always passed on.
		if (newImageUrl == null || !newImageUrl.equalsIgnoreCase(imageUrl)) {
			imageUrl = newImageUrl;
			setImageURI(newImageUrl);
		}
	}

	private void updateCommentsIcon() {
		// The badge is hidden first, so a reused widget drops an earlier badge. It shows only for
		// a SOCIE-type album, a member who is not a guest, a community whose account type is not
		// START, and at least one comment.
		commentsIcon.setVisibility(GONE);
		if (album != null && album.getType().equalsIgnoreCase("SOCIE")) {
			if (!SocieAuthHandler.isMeMembershipGuest()) {
				final Community community = DataController.getInstance().getCommunity();
				if (community != null && !community.getAccountType().equalsIgnoreCase("START")) {
					if (photo.commentCount > 0) {
						commentsIcon.setVisibility(VISIBLE);
					}
				}
			}
		}
	}

}
