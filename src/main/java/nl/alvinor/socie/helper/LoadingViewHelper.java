/*
 * Controls a screen's loading overlay in two states: a progress indicator while content loads, and
 * an empty state with an icon, text and an optional button. init must run first. It finds the
 * overlay under the given root, or inflates and adds it, and caches its child views in fields that
 * the other methods use. Each method returns early while the overlay, or the view it touches, is
 * missing. This leaves a screen whose root neither holds the layout nor is a ViewGroup untouched.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.Module;

/**
 * Drives a screen's loading and empty state (layout loading_view, which screens include; when
 * the screen lacks it, it is added on top of the screen's root). It starts visible, loading.
 */
public class LoadingViewHelper {
    private static final String TAG = "LoadingViewHelper";

    /**
     * The overlay root stays null until init finds or adds it. It also stays null when the root is
     * not a ViewGroup.
     */
    private View loadingView;
    private View progressView;
    private View noResultsView;
    private TextView iconTextView;
    private TextView textView;
    private Button button1;

    /**
     * module, when given, supplies the empty state's icon and colour.
     */
    public void init(Context context, View root, Module module) {
        loadingView = root.findViewById(R.id.loading_view);
        if (loadingView == null && root instanceof ViewGroup) {
            // Inflating with attachToRoot false still takes layout params from the root. addView
            // then appends the overlay last, so it draws above the root's other children.
            loadingView = LayoutInflater.from(context).inflate(R.layout.loading_view, (ViewGroup) root, false);
            ((ViewGroup) root).addView(loadingView);
        }
        if (loadingView == null) {
            return;
        }

        progressView = loadingView.findViewById(R.id.loading_view_progress);
        noResultsView = loadingView.findViewById(R.id.loading_view_no_results);
        iconTextView = loadingView.findViewById(R.id.loading_view_icon);
        textView = loadingView.findViewById(R.id.loading_view_text);
        button1 = loadingView.findViewById(R.id.loading_view_button1);

        // The layout's default icon is replaced only when the module has an icon code. The icon
        // colour comes from ColorHelper by module type.
        if (module != null && module.getIconFa() != null) {
            iconTextView.setTypeface(FontAwesomeHelper.getTypeface(context, module.getIconFa()));
            iconTextView.setText(FontAwesomeHelper.getUnicode(module.getIconFa()));
            iconTextView.setTextColor(ContextCompat.getColor(context, ColorHelper.getColorForModuleType(module.getType())));
        }

        // init ends visible and loading, so a screen must later call noResults or hide once its
        // data arrive.
        show();
        loading();
    }

    public void loading() {
        if (loadingView == null) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);
    }

    /**
     * Swaps the progress indicator for the empty state (icon, text and an optional button).
     */
    public void noResults() {
        if (loadingView == null) {
            return;
        }
        // show comes first because an earlier hide may have left the overlay gone.
        show();
        progressView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.VISIBLE);
        // The button is hidden on every call, so setButton1WithListener must run after noResults
        // for the button to appear.
        button1.setVisibility(View.GONE);
    }

    public void setText(@StringRes int text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * An icon code such as "FAS_f075".
     */
    public void setIcon(String iconFa) {
        // setText, setIcon and the button setter check their own view rather than loadingView,
        // because these fields stay null until init runs.
        if (iconTextView != null) {
            iconTextView.setTypeface(FontAwesomeHelper.getTypeface(iconTextView.getContext(), iconFa));
            iconTextView.setText(FontAwesomeHelper.getUnicode(iconFa));
        }
    }

    /**
     * The new listener replaces any earlier one, and the button is made visible.
     */
    public void setButton1WithListener(@StringRes int text, View.OnClickListener listener) {
        if (button1 != null) {
            button1.setText(text);
            button1.setOnClickListener(listener);
            button1.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
