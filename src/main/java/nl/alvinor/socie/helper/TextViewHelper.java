/*
 * Helpers that configure TextViews: collapsing long text behind a "show more" link, showing the
 * soft keyboard, rendering text as HTML with linkified phone numbers, web and email addresses and
 * map addresses, stripping styles while keeping tag spans, and letting a text view scroll inside a
 * scroll view.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.sharemoment.tags.TagSpan;
import nl.alvinor.socie.util.HtmlImageGetter;
import nl.alvinor.socie.util.Util;

public final class TextViewHelper {

    /**
     * Matches each line-break style, so CRLF and LF each count as one break when turned into
     * <br/>.
     */
    private static final Pattern NEW_LINE_PATTERN = Pattern.compile("(\r\n|\n\r|\r|\n)");

    private TextViewHelper() {}

    /**
     * The full text is laid out first with no line limit. After layout, if it runs past maxLines,
     * it is cut at the last whitespace before the end of line maxLines, and an ellipsis and a
     * clickable suffix are appended. Tapping the suffix restores the full text.
     */
    public static void setShowMoreText(TextView textView, CharSequence text, int maxLines) {
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setText(text);
        textView.post(() -> {
            if (textView.getLineCount() > maxLines) {
                // Line ends are offsets into the laid-out text, so the value is clamped to the
                // text's length before slicing.
                int endIndex = textView.getLayout().getLineEnd(maxLines - 1);
                endIndex = Math.min(text.length(), endIndex);

                Pattern pattern = Pattern.compile("\\s+");
                Matcher matcher = pattern.matcher(text.subSequence(0, endIndex));
                // Keeps the start of the last whitespace run so the cut falls between words. For
                // example, with "one two thr" visible, endIndex becomes 7, leaving "one two".
                while (matcher.find()) {
                    endIndex = matcher.start();
                }

                CharSequence result = text.subSequence(0, endIndex);
                String suffix = textView.getContext().getString(R.string.common_show_more);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        textView.setText(text);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(true);
                    }
                };

                Editable editable = new SpannableStringBuilder(result);
                editable.append("\u2026 ").append(suffix);
                // The span covers only the suffix and not the ellipsis, so only the label is
                // clickable.
                editable.setSpan(clickableSpan, editable.length() - suffix.length(), editable.length(), 0);

                textView.setText(editable);
                // LinkMovementMethod is needed for taps on the ClickableSpan to be delivered.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    /**
     * Inside MainActivity the keyboard is shown on the next frame. Elsewhere, on API 18 and up, it
     * waits until the window next gains focus, once.
     */
    public static void showKeyboard(TextView textView) {
        // Focus is taken at once, while showing the soft input is deferred to the runnable below.
        textView.requestFocus();

        Runnable focusViewRunnable = new Runnable() {
            @Override
            public void run() {
                Context context = textView.getContext();
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
            }
        };

        Activity activity = Util.getActivityByContext(textView.getContext());

        if (activity instanceof MainActivity) {
            textView.post(focusViewRunnable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            textView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (hasFocus) {
                        textView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                        textView.post(focusViewRunnable);
                    }
                }
            });
        } else {
            textView.post(focusViewRunnable);
        }
    }

    public static void setLinkifiedText(TextView textView, CharSequence text) {
        setLinkifiedText(textView, text, false);
    }

    /**
     * Line breaks become <br/> before parsing because Html.fromHtml treats raw newlines as
     * whitespace. The HTML result is then linkified, and because Linkify.addLinks clears existing
     * URLSpans, the anchors from the HTML are set again on the output.
     */
    public static void setLinkifiedText(TextView textView, CharSequence text,
                                        boolean replaceWithImages) {
        if (text != null) {
            // Images in the HTML are loaded only when replaceWithImages is set; otherwise no image
            // getter is given.
            Html.ImageGetter imgGetter = replaceWithImages
                    ? new HtmlImageGetter(textView) : null;

            // Preserve line breaks by turning them into <br/> tags
            text = NEW_LINE_PATTERN.matcher(text).replaceAll("<br/>");

            // Convert to span
            Spanned html = Html.fromHtml(text.toString(), imgGetter, null);
            SpannableString output = new SpannableString(html);
            int mask = Linkify.PHONE_NUMBERS | Linkify.WEB_URLS
                    | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES;
            Linkify.addLinks(output, mask);

            URLSpan[] span = html.getSpans(0, html.length(), URLSpan.class);
            for (URLSpan s : span) {
                output.setSpan(s, html.getSpanStart(s), html.getSpanEnd(s), 0);
            }

            textView.setText(output);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(text);
        }
    }

    /**
     * After each edit, every character style except TagSpan is stripped, so pasted formatting is
     * dropped while tags remain. Calling this twice adds a second watcher.
     */
    public static void disableStyling(TextView textView) {
        textView.addTextChangedListener(new DisableStylingTextWatcher());
    }

    /**
     * On touch down the parent is asked not to intercept, so the text view receives the drag.
     * Returning false leaves the normal touch handling in place.
     */
    public static void enableScrollingInsideScrollView(TextView textView) {
        textView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                textView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
    }

    private static class DisableStylingTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            CharacterStyle[] styles = s.getSpans(0, s.length(), CharacterStyle.class);
            for (CharacterStyle style : styles) {
                if (!(style instanceof TagSpan)) {
                    s.removeSpan(style);
                }
            }
        }
    }
}
