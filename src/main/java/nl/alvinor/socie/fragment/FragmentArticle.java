/*
 * Shows one news article located by ids passed in its arguments bundle. newInstance stores the ids
 * under fixed keys, and onViewCreated reads the module and news ids back and fetches both from
 * DataController. If either is missing it returns quietly, leaving the layout unfilled. Otherwise
 * it logs a screen view and fills title, date, first image and HTML body. Only when the module
 * allows comments does it show the comment bar.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * One news article, a page of ArticleFragment's pager: image, title, publish date, the HTML body
 * with its images, and (where the module takes comments) the comments bar with emoji.
 */
public class FragmentArticle extends Fragment {
    private static final String TAG = "FragmentArticle";

    /**
     * The keys written here must match the ones read back in onViewCreated.
     */
    public static FragmentArticle newInstance(String moduleId, String pageId, String newsId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("page_id", pageId);
        args.putString("news_id", newsId);

        FragmentArticle fragment = new FragmentArticle();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentArticle() {
        // Passing the layout to the Fragment constructor lets the Fragment inflate it, so no
        // onCreateView override is needed.
        super(R.layout.fragment_article);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Module module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        News article = DataController.getInstance().getArticle(requireArguments().getString("news_id"));
        // Nothing below runs without both objects, and no screen view is logged.
        if (module == null || article == null) {
            return;
        }
        UtilAnalytics.logScreen(getContext(), "News Item", "news_id", article.get_id());

        ((TextView) view.findViewById(R.id.article_title_text_view)).setText(article.title);

        TextView dateTextView = view.findViewById(R.id.article_date_text_view);
        // The module's preference can hide the date entirely; otherwise it is formatted for the
        // current context.
        if (module.getPreferences().isPublishDateHidden()) {
            dateTextView.setVisibility(View.GONE);
        } else {
            dateTextView.setText(DateHelper.getSimpleDateFormat(getContext(), article.publishDate));
        }

        SimpleDraweeView imageView = view.findViewById(R.id.article_image_view);
        // Only the first image is shown, and only when at least one exists; otherwise the view
        // keeps its layout visibility.
        if (article.images != null && !article.images.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(ImageHelper.getLargeImageById(getContext(), article.images.get(0).get_id()));
        }

        // The body is HTML; its images come through HtmlImageGetter.
        TextViewHelper.setLinkifiedText(view.findViewById(R.id.article_body_text_view), article.body, true);

        if (module.getPreferences().canComment()) {
            initComments(view, module, article);
        }
    }

    private void initComments(View view, Module module, News article) {
        LinearLayout bottomBar = view.findViewById(R.id.llBottomBarComments);
        bottomBar.setVisibility(View.VISIBLE);

        TextView tvComments = bottomBar.findViewById(R.id.tvComments);
        // Exactly one comment uses the singular string; every other count, including 0, fills the
        // plural format, e.g. 0 gives it "0".
        if (article.commentCount == 1) {
            tvComments.setText(R.string.common_comment_single);
        } else {
            tvComments.setText(getString(R.string.common_comments_many, String.valueOf(article.commentCount)));
        }
        // The comments screen gets the module id plus "news" and the article id as its key/value
        // pair.
        tvComments.setOnClickListener(v -> {
            Bundle arguments = new Bundle();
            arguments.putString("module_id", module.get_id());
            arguments.putString("idKey", "news");
            arguments.putString("idValue", article.get_id());
            NavigationHelper.navigate(getContext(), R.id.comments_fragment, arguments);
        });

        // The emoji widget is keyed by the same module, "news" and article id triple as the
        // comments link.
        new EmojiViewHelper().init(getActivity(), bottomBar.findViewById(R.id.llEmojiWidget), module.get_id(), "news", article.get_id());
    }
}
