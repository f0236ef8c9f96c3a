/*
 * Binds comment rows for a comment list, reusing row views through a ViewHolder kept in each row's
 * tag. Each bind starts with the author: the group name for group comments, otherwise the member's
 * full name, in bold in front of the body, with tag spans added. A sub-line shows the date and an
 * edit marker, with up to four photo thumbnails below. A row whose id matches highlightCommentId
 * gets a fading background once, and the running animator is kept in the holder so a recycled row
 * can stop it.
 */
package nl.alvinor.socie.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActPhotos;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.AddEmojiView;

public class AdapterComments extends ArrayAdapter<Comment> {
	private final Context context;
	private final FragmentComments fragmentComments;
	/**
	 * Read by getView, getCount and getItem; updateData replaces it.
	 */
	private List<Comment> comments;
	/**
	 * Id of the comment to flash. Matched without regard to case, and cleared after the first
	 * match so the flash plays only once.
	 */
	private String highlightCommentId;

	/**
	 * Length in milliseconds of the fade from the highlight colour to transparent.
	 */
	public static final int HIGHLIGHT_SHOW_MILLIS = 2000;

	public AdapterComments(Context context, List<Comment> comments, FragmentComments fragmentComments, String highlightCommentId) {
		super(context, R.layout.adapter_view_comment, comments);
		this.context = context;
		this.comments = comments;
		this.fragmentComments = fragmentComments;
		this.highlightCommentId = highlightCommentId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView;
		ViewHolder holder;
		// Read before a view is chosen, because the highlight check below compares it with the
		// comment the recycled row last flashed.
		Comment comment = comments.get(position);

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.adapter_view_comment, null);

			holder = new ViewHolder();
			holder.tvIcon = rowView.findViewById(R.id.tvIcon);
			holder.tvComment = rowView.findViewById(R.id.tvComment);
			holder.tvSub = rowView.findViewById(R.id.tvSub);
			holder.rlAvatarMembership = rowView.findViewById(R.id.rlAvatarMembership);
			holder.rlAvatarGroup = rowView.findViewById(R.id.rlAvatarGroup);

			holder.llPhotos = rowView.findViewById(R.id.llPhotos);
			holder.imgPhoto1 = rowView.findViewById(R.id.imgPhoto1);
			holder.imgPhoto2 = rowView.findViewById(R.id.imgPhoto2);
			holder.imgPhoto3 = rowView.findViewById(R.id.imgPhoto3);
			holder.imgPhoto4 = rowView.findViewById(R.id.imgPhoto4);
			holder.tvPhotoCount = rowView.findViewById(R.id.tvPhotoCount);

			holder.emojiViewGroup = rowView.findViewById(R.id.emoji_view_group);
			holder.addEmojiView = rowView.findViewById(R.id.add_emoji_view);

			// The holder is stored in the tag so later binds of this row skip the findViewById
			// lookups.
			rowView.setTag(holder);
		} else {
			rowView = view;
		}

		holder = (ViewHolder) rowView.getTag();
		// A highlight still running on a row recycled for another comment ends at once, so it does
		// not colour that comment.
		if (holder.highlightAnimator != null && !holder.highlightedCommentId.equalsIgnoreCase(comment.get_id())) {
			holder.highlightAnimator.end();
			holder.highlightAnimator = null;
		}

		// Both avatar containers are hidden first because a reused row may still show the other
		// kind; each branch then shows its own.
		holder.rlAvatarGroup.setVisibility(View.GONE);
		holder.rlAvatarMembership.setVisibility(View.GONE);

		CharSequence textWithAttachments;
		
		if (comment.appendedGroup != null) {
			SpannableString mergedComment = getMergedComment(context, GroupHelper.getName(context, comment.appendedGroup), comment.body);
			textWithAttachments = TagHelper.getTextWithTagSpans(getContext(), mergedComment, comment.mentionedMemberships);
			SpannableStringBuilder ssb = new SpannableStringBuilder(DateHelper.getSimpleDateFormat(context, comment.getCreated()));
			// In group comments this separator is always added, so the line reads like "date · by
			// Name", or "date · [pen] by Name" when edited.
			ssb.append(" ·");

			if (comment.getModified() != null) {
				ssb.append(" ");
				// The TypefaceSpan constructor that takes a Typeface needs API 28. Older devices
				// get the edited text instead of the pen icon.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					String icon = getContext().getString(R.string.fa_pen);
					TypefaceSpan iconSpan = new TypefaceSpan(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
					AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small));
					ssb.append(icon, iconSpan, 0);
					// The size span covers only the icon just appended, from length minus icon
					// length to length.
					ssb.setSpan(absoluteSizeSpan, ssb.length() - icon.length(), ssb.length(), 0);
				} else {
					ssb.append(getContext().getString(R.string.common_edited));
				}
			}

			ssb.append(" ").append(context.getString(R.string.common_by)).append(" ").append(MembershipHelper.getFullName(context, comment.appendedMembership));
			holder.tvSub.setText(ssb);
			holder.rlAvatarGroup.setVisibility(View.VISIBLE);

			((TextView) holder.rlAvatarGroup.findViewById(R.id.tvAvatar)).setText(GroupHelper.getAvatarLetters(comment.appendedGroup));
			String groupImage = GroupHelper.getAvatarUrl(context, comment.appendedGroup, true);
			if (groupImage != null) {
				holder.rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
				((SimpleDraweeView) holder.rlAvatarGroup.findViewById(R.id.imgAvatar)).setImageURI(groupImage);
			} else {
				holder.rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
			}
			
			// A final local so the anonymous click listener can capture the group.
			final AppendedGroup group = comment.appendedGroup;
			holder.rlAvatarGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupHelper.openGroup(context, group);
				}
			});
		} else {
			// Member comments put the member's name in front of the body and show no "by" suffix.
			SpannableString mergedComment = getMergedComment(context, MembershipHelper.getFullName(context, comment.appendedMembership), comment.body);
			textWithAttachments = TagHelper.getTextWithTagSpans(getContext(), mergedComment, comment.mentionedMemberships);
			SpannableStringBuilder ssb = new SpannableStringBuilder(DateHelper.getSimpleDateFormat(context, comment.getCreated()));

			if (comment.getModified() != null) {
				ssb.append(" · ");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					String icon = getContext().getString(R.string.fa_pen);
					TypefaceSpan iconSpan = new TypefaceSpan(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
					AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small));
					ssb.append(icon, iconSpan, 0);
					ssb.setSpan(absoluteSizeSpan, ssb.length() - icon.length(), ssb.length(), 0);
				} else {
					ssb.append(getContext().getString(R.string.common_edited));
				}
			}

			holder.tvSub.setText(ssb);
			holder.rlAvatarMembership.setVisibility(View.VISIBLE);
			((TextView) holder.rlAvatarMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(comment.appendedMembership));

			String membershipImage = MembershipHelper.getAvatarUrl(context, comment.appendedMembership, true);
			if (membershipImage != null) {
				holder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
				((SimpleDraweeView) holder.rlAvatarMembership.findViewById(R.id.imgAvatar)).setImageURI(membershipImage);
			} else {
				holder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
			}
			
			holder.rlAvatarMembership.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the profile only when a hosting fragment exists and the comment
					// carries a membership_id.
					if (fragmentComments != null && comment.membership_id != null) fragmentComments.openMembership(comment.appendedMembership);
				}
			});
		}

		// INVISIBLE rather than GONE keeps the icon's space, so text lines up whether or not the
		// new-content dot shows.
		if (DataController.getInstance().isNewContent(comment.getCreated(), comment.get_id())) {
			holder.tvIcon.setVisibility(View.VISIBLE);
			FontAwesomeHelper.getInstance(context).setIconFa(holder.tvIcon, "FAS_f111");
		} else {
			holder.tvIcon.setVisibility(View.INVISIBLE);
		}

		holder.tvComment.setText(textWithAttachments);
		// Needed so tag spans and links in the text respond to taps.
		holder.tvComment.setMovementMethod(LinkMovementMethod.getInstance());

		// Hidden first so a recycled row does not keep the photos of a comment it showed before.
		holder.llPhotos.setVisibility(View.GONE);
		if (comment.images != null && comment.images.size() > 0) {
			holder.llPhotos.setVisibility(View.VISIBLE);

			if (comment.images.size() > 0) {
				initPhotoView(holder.imgPhoto1, comment.images, 0);
			} else {
				holder.imgPhoto1.setVisibility(View.INVISIBLE);
			}

			if (comment.images.size() > 1) {
				initPhotoView(holder.imgPhoto2, comment.images, 1);
			} else {
				holder.imgPhoto2.setVisibility(View.INVISIBLE);
			}

			if (comment.images.size() > 2) {
				initPhotoView(holder.imgPhoto3, comment.images, 2);
			} else {
				holder.imgPhoto3.setVisibility(View.INVISIBLE);
			}

			// Four images fill all four slots. With more than four, slot four gives way to a count
			// label. For example, 5 images show thumbnails 0 to 2 and a count built from 5 - 3 =
			// 2.
			if (comment.images.size() == 4) {
				initPhotoView(holder.imgPhoto4, comment.images, 3);
				holder.tvPhotoCount.setVisibility(View.INVISIBLE);
			} else if (comment.images.size() > 4) {
				holder.tvPhotoCount.setVisibility(View.VISIBLE);
				holder.tvPhotoCount.setText(context.getString(R.string.common_prefix_plus_space, String.valueOf(comment.images.size() - 3)));
				holder.tvPhotoCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ActPhotos.class);
						Bundle bundle = new Bundle();
						// Copied into an ArrayList because putParcelableArrayList takes that type.
						// The photo screen gets every image, not just the three shown.
						bundle.putParcelableArrayList("keyIds", new ArrayList<>(comment.images));
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				holder.imgPhoto4.setVisibility(View.INVISIBLE);
			} else {
				holder.imgPhoto4.setVisibility(View.INVISIBLE);
				holder.tvPhotoCount.setVisibility(View.INVISIBLE);
			}
		}

		// Emoji reactions are set up only when the context leads to a FragmentActivity. The helper
		// is passed to addEmojiView in either case.
		Activity activity = Util.getActivityByContext(context);
		EmojiViewHelper emojiViewHelper = new EmojiViewHelper();
		if (activity instanceof FragmentActivity) {
			emojiViewHelper.maxEmojiCount = 4;
			emojiViewHelper.externalAddEmojiView = holder.addEmojiView;
			emojiViewHelper.init((FragmentActivity) activity, holder.emojiViewGroup, comment.module_id, "comments", comment.get_id());
		}
		holder.addEmojiView.setEmojiViewHelper(emojiViewHelper);

		// Fades the row from btnSecondaryBlue to transparent over HIGHLIGHT_SHOW_MILLIS.
		if (highlightCommentId != null && highlightCommentId.equalsIgnoreCase(comment.get_id())) {
			int colorFrom = ContextCompat.getColor(getContext(), R.color.btnSecondaryBlue);
			int colorTo = Color.TRANSPARENT; // Set background color to transparent
			ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
			colorAnim.setDuration(HIGHLIGHT_SHOW_MILLIS);
			colorAnim.addUpdateListener(animator -> rowView.setBackgroundColor((Integer) animator.getAnimatedValue()));
			colorAnim.start();
			// Stored with the id so a later bind of this row for another comment can end the fade
			// early.
			holder.highlightAnimator = colorAnim;
			holder.highlightedCommentId = comment.get_id();
			// Cleared so scrolling back to the comment does not replay the flash.
			highlightCommentId = null;
		}

		return rowView;
	}

	/**
	 * Loads the thumbnail for images[position] and makes it visible. A tap opens the fragment's
	 * image viewer at that index, but only when a fragment was given.
	 */
	private void initPhotoView(SimpleDraweeView imagePhoto, final List<KeyId> images, final int position) {
		imagePhoto.setImageURI(Uri.parse(ImageHelper.getThumbImageById(context, images.get(position).get_id())));
		imagePhoto.setVisibility(View.VISIBLE);

		if (position <= 3 && fragmentComments != null) {
			imagePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentComments.openImageViewer(images, position);
				}
			});
		}
	}

	/**
	 * Returns appendedText followed by the comment through the common_separate_dash format, or
	 * appendedText alone when the comment is null or empty. If appendedText is null or empty, the
	 * result is empty, so the body is dropped as well. The bold span covers the first
	 * appendedText.length() characters; for the name "Ann" that is characters 0 to 3.
	 */
	private SpannableString getMergedComment(Context context, String appendedText, String comment) {
		if (appendedText == null || appendedText.length() == 0) {
			return new SpannableString("");
		}

		String mergedComment;
		if (comment != null && comment.length() > 0) {
			mergedComment = context.getString(R.string.common_separate_dash, appendedText, comment);
		} else {
			mergedComment = appendedText;
		}

		SpannableString spannableString = new SpannableString(mergedComment);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, appendedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Only swaps the list that getView, getCount and getItem read. The list the superclass got in
	 * the constructor stays the same, and no redraw is requested here.
	 */
	public void updateData(List<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Comment getItem(int position) {
		// An empty list yields null instead of throwing. Other positions go straight to List.get.
		if (comments.size() > 0) return comments.get(position); 
		return null;
	}

	/**
	 * Row views found once at inflation, plus the highlight state of the row.
	 */
	static class ViewHolder {
		TextView tvIcon;
		public TextView tvComment;
		public TextView tvSub;

		RelativeLayout rlAvatarMembership;
		RelativeLayout rlAvatarGroup;

		public LinearLayout llPhotos;
		public SimpleDraweeView imgPhoto1;
		public SimpleDraweeView imgPhoto2;
		public SimpleDraweeView imgPhoto3;
		public SimpleDraweeView imgPhoto4;
		public TextView tvPhotoCount;

		public LinearLayout emojiViewGroup;
		public AddEmojiView addEmojiView;
		/**
		 * The fade running on this row, or null. Set together with highlightedCommentId.
		 */
		ValueAnimator highlightAnimator;
		String highlightedCommentId;
	}
}
