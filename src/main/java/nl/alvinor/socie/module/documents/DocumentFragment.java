/*
 * Shows one document of a module page: title, dates, the first image with a "+N" count of the
 * rest, body text, attached files, an external article button, a video, comments and an
 * advertisement. init looks up the module, page and document by their argument ids through
 * DataController and then either renders the page with initBody, fetches the document with
 * VolleyFeedLoader, or navigates up. onDocumentResult reruns init, and requestFailed shows a
 * message and navigates up. A file row click stores the file in tmpFile before
 * FileHelper.openFile, so that onRequestPermissionsResult can download it later; tmpFile also
 * survives recreation through the saved state. The VideoPlayerHelper made in init follows
 * onResume, onPause and onStop.
 */
package nl.alvinor.socie.module.documents;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.WidgetAvatar;

public class DocumentFragment extends Fragment {

	private Module module;
	private Page page;
	private Document document;
	/**
	 * File of the row clicked last. onRequestPermissionsResult downloads it on a grant, so it must
	 * be set before a permission prompt can come back.
	 */
	private MomentFile tmpFile;

	/**
	 * Created anew on every run of init, including the second run through onDocumentResult.
	 */
	private VideoPlayerHelper videoPlayerHelper;

	/**
	 * Passing the layout to the Fragment constructor lets the base class inflate it, so every
	 * requireView().findViewById below finds its views.
	 */
	public DocumentFragment() {
		super(R.layout.document_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restored before init runs, so a permission result delivered after recreation still has
		// the clicked file.
		if (savedInstanceState != null) {
			tmpFile = (MomentFile) savedInstanceState.getSerializable("tmp_file");
		}
		init();
	}

	/**
	 * Keeps the clicked file for a permission result that arrives after the screen was recreated.
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tmp_file", tmpFile);
	}

	/**
	 * Returns early when the fragment has no context, which also covers a fetch callback arriving
	 * after the fragment was detached.
	 */
	private void init() {
		if (getContext() == null) {
			return;
		}

		module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
		page = DataController.getInstance().getPage(requireArguments().getString("page_id"));
		document = DataController.getInstance().getPageDocument(requireArguments().getString("document_id"));

		videoPlayerHelper = new VideoPlayerHelper(this);

		Toolbar toolbar = requireView().findViewById(R.id.toolbar);
		ToolbarHelper.init(toolbar);

		if (module != null) {
			toolbar.setTitle(module.getName());
		}

		// There are three outcomes: a cached document is rendered, a missing document with known
		// ids is fetched, and anything else leaves the screen.
		if (document != null) {
			initBody();
			UtilAnalytics.logScreen(getContext(), "Documents Item", "document_id", document.get_id());
		} else if (module != null && page != null && requireArguments().getString("document_id") != null) {
			VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
			volleyFeedLoader.getDocument(module.get_id(), page.get_id(), requireArguments().getString("document_id"));
		} else {
			NavHostFragment.findNavController(this).navigateUp();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		videoPlayerHelper.resume();
	}

	/**
	 * Runs only after init has found the document.
	 */
	private void initBody() {
		((TextView) requireView().findViewById(R.id.tvTitle)).setText(document.getTitle());
		((TextView) requireView().findViewById(R.id.tvPublishDate)).setText(DateHelper.getSimpleDateFormat(getContext(), document.getCreated()));

		TextView tvModified = requireView().findViewById(R.id.tvModified);
		// When there is no modification date, the view keeps the visibility set in the layout.
		if (document.getModified() != null) {
			tvModified.setVisibility(View.VISIBLE);
			tvModified.setText(getString(R.string.common_separate_space, getString(R.string.common_last_modified), DateHelper.getSimpleDateFormat(getContext(), document.getModified())));
		}

		View rlImage = requireView().findViewById(R.id.rlImage);
		// The image area is hidden when there are no images or no large URL comes back for the
		// first one. A click on the photo passes the full image list to the viewer, not just the
		// first image.
		if (document.getImages() != null && document.getImages().size() > 0) {
			String url = ImageHelper.getLargeImageById(getContext(), document.getImages().get(0).get_id());
			if (url != null && url.length() > 0) {
				WidgetAvatar avatar = requireView().findViewById(R.id.imgPhoto);
				avatar.setImageURI(url);
				avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openImageViewer(document.getImages());
					}
				});
				avatar.setBorderRadius(4f);
			} else {
				rlImage.setVisibility(View.GONE);
			}
		} else {
			rlImage.setVisibility(View.GONE);
		}

		if (CommentHelper.canCommentOnDocument(module)) {
			LinearLayout llBottomBarComments = requireView().findViewById(R.id.llBottomBarComments);
			llBottomBarComments.setVisibility(View.VISIBLE);

			TextView tvComments = llBottomBarComments.findViewById(R.id.tvComments);

			// Only a count of exactly 1 uses the singular text. A count of 0 or 5, for example, is
			// put into the plural text as "0" or "5".
			if (document.commentCount == 1) {
				tvComments.setText(R.string.common_comment_single);
			} else {
				tvComments.setText(getString(R.string.common_comments_many, String.valueOf(document.commentCount)));
			}

			tvComments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle arguments = new Bundle();
					arguments.putString("module_id", module.get_id());
					// The comments screen is keyed by the pair "documents" plus the document id,
					// the same pair EmojiViewHelper gets below.
					arguments.putString("idKey", "documents");
					arguments.putString("idValue", document.get_id());
					NavigationHelper.navigate(getContext(), R.id.comments_fragment, arguments);
				}
			});

			new EmojiViewHelper().init(getActivity(), llBottomBarComments.findViewById(R.id.llEmojiWidget), module.get_id(), "documents", document.get_id());
		}

		TextView tvBody = requireView().findViewById(R.id.tvBody);
		if (!TextUtils.isEmpty(document.getBody())) {
			TextViewHelper.setLinkifiedText(tvBody, document.getBody(), true);
		} else {
			tvBody.setVisibility(View.GONE);
		}

		initFiles();

		TextView btnArticle = requireView().findViewById(R.id.btnExternalArticle);
		btnArticle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onArticleExternal(v);
			}
		});
		if (TextUtils.isEmpty(document.getArticleUrl())) {
			btnArticle.setVisibility(View.GONE);
		}

		View videoViewGroup = requireView().findViewById(R.id.video_view_group);
		// A video URL of five characters or fewer counts as no video, so the group is hidden and
		// the player is not initialised.
		if (document.getVideoUrl() != null && document.getVideoUrl().length() > 5) {
			videoViewGroup.setVisibility(View.VISIBLE);
			videoPlayerHelper.init(document.getVideoUrl());
		} else {
			videoViewGroup.setVisibility(View.GONE);
		}

		View advertisementViewGroup = requireView().findViewById(R.id.advertisement_view);
		if (AdvertisementHelper.hasAdvertisement(module.get_id())) {
			advertisementViewGroup.setVisibility(View.VISIBLE);
			AdvertisementHelper.initAdvertisement(getContext(), getView(), module.get_id());
		} else {
			advertisementViewGroup.setVisibility(View.GONE);
		}

		// Runs last, after the image section, so the "+N" label matches the images just set up.
		updateImageCount();
	}

	/**
	 * The images are copied into a new ArrayList before they are handed to
	 * MediaViewerFragment.newInstance.
	 */
	private void openImageViewer(List<KeyId> images) {
		MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(new ArrayList<>(images));
		mediaViewerFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
	}

	/**
	 * Public and takes a View. The null check covers a click before the document is loaded.
	 */
	public void onArticleExternal(View view) {
		if (document != null) {
			ActionHelper.openUrlExternal(getContext(), document.getArticleUrl(), "Article URL Opened", "document_id", document.get_id());
		}
	}

	/**
	 * With no files, the whole section is hidden; otherwise the header shows the count and one row
	 * is added per file.
	 */
	private void initFiles() {
		LinearLayout llFile = requireView().findViewById(R.id.llFile);
		if (document.getFiles() == null || document.getFiles().size() == 0) {
			llFile.setVisibility(View.GONE);
		} else {
			TextView tvFiles = requireView().findViewById(R.id.tvFiles);
			if (document.getFiles().size() == 1) {
				tvFiles.setText(R.string.documents_files_single);
			} else if (document.getFiles().size() > 1) {
				tvFiles.setText(getString(R.string.documents_files_many, String.valueOf(document.getFiles().size())));
			}

			LinearLayout layout = requireView().findViewById(R.id.llFiles);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (final MomentFile file : document.getFiles()) {
				// Inflated with a null parent, so the row's root layout attributes are not
				// applied; addView gives the row the default LayoutParams of llFiles.
				LinearLayout fileView = (LinearLayout) inflater.inflate(R.layout.widget_file, null);

				TextView tvExtension = fileView.findViewById(R.id.tvExtension);
				tvExtension.setText(file.extension);

				TextView tvTitle = fileView.findViewById(R.id.tvTitle);
				tvTitle.setText(file.title);

				fileView.findViewById(R.id.llFile).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Stored before opening, because openFile receives this fragment and a
						// permission result comes back to onRequestPermissionsResult, which reads
						// tmpFile.
						tmpFile = file;
						FileHelper.openFile(getContext(), file, DocumentFragment.this);
					}
				});

				layout.addView(fileView);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked. A grant downloads tmpFile, which is set only by a file
		// row click; an empty array (the prompt was cancelled) does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			Toast.makeText(getContext(), R.string.common_download_permission_denied, Toast.LENGTH_LONG).show();
		} else if (grantResults.length > 0) {
			DownloadHelper.downloadFile(this, FileHelper.getFileUrl(tmpFile.get_id()), tmpFile.fileType, tmpFile.title, tmpFile.get_id());
		}
	}

	/**
	 * Reruns init, which looks the document up again: if it is now present the body is rendered,
	 * and if not another fetch starts.
	 */
	public void onDocumentResult() {
		init();
	}

	/**
	 * A 401 is shown as "not found" and any other status as a failed request; both then leave the
	 * screen. When the fragment is detached, nothing happens.
	 */
	public void requestFailed(int statusCode) {
		if (getContext() != null) {
			if (statusCode == 401) {
				Toast.makeText(getContext(), R.string.common_not_found, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
			}
			NavHostFragment.findNavController(this).navigateUp();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		videoPlayerHelper.pause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The player view is torn down on each stop, and onResume calls resume when the screen
		// returns.
		videoPlayerHelper.destroyView();
	}

	/**
	 * The label is hidden first and shown only when there are extra images. For example, 3 images
	 * show "+2", while 1 image or a null list leaves it hidden.
	 */
	private void updateImageCount() {
		TextView tvImageCount = requireView().findViewById(R.id.tvImageCount);
		tvImageCount.setVisibility(View.GONE);

		List<KeyId> images = document.getImages();
		if (images != null) {
			// The first image is shown, so only the remaining ones are counted
			int moreImagesCount = images.size() - 1;

			if (moreImagesCount > 0) {
				tvImageCount.setVisibility(View.VISIBLE);
				tvImageCount.setText(getString(R.string.common_prefix_plus, String.valueOf(moreImagesCount)));
			}
		}
	}
}
