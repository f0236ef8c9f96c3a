/*
 * Builds a Material bottom sheet dialog from a fixed layout and keeps the title, subtitle and
 * option container found once in the constructor. Callers set the texts and alignment, then hand
 * over a list of options. Each option becomes an inflated row whose icon font, colours and
 * background fall back to defaults picked by the isDark flag. darkTheme sets that flag right after
 * construction, so every row built from such a sheet gets the dark defaults.
 */
package nl.alvinor.socie.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.BottomSheetOption;

/**
 * A bottom sheet with an optional title and subtitle above a list of BottomSheetOption rows.
 * Options do not close the sheet themselves; their listeners call dismiss().
 */
public class GenericBottomSheet extends BottomSheetDialog {
    private static final String TAG = "GenericBottomSheet";

    /**
     * These are assigned once from the inflated content view and stay valid for the dialog's
     * lifetime.
     */
    private final TextView titleTextView;
    private final TextView subtitleTextView;
    private final LinearLayout optionsViewGroup;
    /**
     * Read only in createOptionView, so it affects rows built after it is set, not rows already
     * added.
     */
    private boolean isDark;

    public GenericBottomSheet(@NonNull Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        // The content view must be set before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.generic_bottom_sheet);
        titleTextView = findViewById(R.id.generic_bottom_sheet_title);
        subtitleTextView = findViewById(R.id.generic_bottom_sheet_subtitle);
        optionsViewGroup = findViewById(R.id.generic_bottom_sheet_options);
    }

    /**
     * A sheet with a dark background and white text, for screens such as the media viewer.
     */
    public static GenericBottomSheet darkTheme(Context context) {
        GenericBottomSheet bottomSheet = new GenericBottomSheet(context);
        bottomSheet.isDark = true;

        int white = ContextCompat.getColor(context, R.color.white);
        // Only the container and the header texts are recoloured here; rows pick up white later
        // through isDark.
        bottomSheet.findViewById(R.id.generic_bottom_sheet_content).setBackgroundColor(ContextCompat.getColor(context, R.color.bgDark));
        bottomSheet.titleTextView.setTextColor(white);
        bottomSheet.subtitleTextView.setTextColor(white);
        return bottomSheet;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
        // A null or empty title hides the view so it takes no space, e.g. setTitle("") leaves it
        // GONE.
        titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        // The cast routes to the CharSequence overload; without it this call would resolve to
        // itself and recurse.
        setTitle((CharSequence) title);
    }

    @Override
    public void setTitle(@StringRes int title) {
        // Resolving the resource to text first lets the same visibility rule apply.
        setTitle(getContext().getText(title));
    }

    public void setTitleFont(Typeface typeface) {
        titleTextView.setTypeface(typeface);
    }

    public void setSubtitleText(@StringRes int subtitle) {
        subtitleTextView.setText(subtitle);
        // Setting a subtitle always shows it; no path here hides it again.
        subtitleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Aligns the title and subtitle, e.g. View.TEXT_ALIGNMENT_CENTER.
     */
    public void setTextAlignment(int textAlignment) {
        titleTextView.setTextAlignment(textAlignment);
        subtitleTextView.setTextAlignment(textAlignment);
    }

    public void setBottomSheetOptions(List<BottomSheetOption> options) {
        // Clearing first makes each call replace the rows rather than append, so calling twice
        // with the same list still shows one set.
        optionsViewGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (BottomSheetOption option : options) {
            optionsViewGroup.addView(createOptionView(inflater, option));
        }
    }

    private View createOptionView(LayoutInflater inflater, BottomSheetOption option) {
        // Passing the parent with attachToRoot false gives the row its layout params during
        // inflation, while addView in the caller does the attaching.
        View view = inflater.inflate(R.layout.bottom_sheet_option, optionsViewGroup, false);
        TextView iconTextView = view.findViewById(R.id.bottom_sheet_option_icon);
        TextView labelTextView = view.findViewById(R.id.bottom_sheet_option_label);
        Context context = getContext();

        iconTextView.setText(option.getIcon());
        // The option's own font wins; otherwise the bundled solid icon font is used.
        iconTextView.setTypeface(option.getIconFont() != null ? option.getIconFont() : ResourcesCompat.getFont(context, R.font.fontawesome_solid));
        // An option with an empty icon keeps only its label.
        iconTextView.setVisibility(TextUtils.isEmpty(option.getIcon()) ? View.GONE : View.VISIBLE);

        int defaultTextColor = ContextCompat.getColor(context, isDark ? R.color.white : R.color.txtPrimary);
        int defaultIconColor = ContextCompat.getColor(context, isDark ? R.color.white : R.color.txtBlue);
        // A colour of 0 counts as unset and is replaced by the default, white on dark sheets and
        // blue otherwise.
        iconTextView.setTextColor(option.getIconTextColor() != 0 ? option.getIconTextColor() : defaultIconColor);
        // Background precedence: the option's resource, else none on a dark sheet, else the
        // rounded blue tint.
        if (option.getIconBackgroundResource() != 0) {
            iconTextView.setBackgroundResource(option.getIconBackgroundResource());
        } else if (isDark) {
            iconTextView.setBackground(null);
        } else {
            iconTextView.setBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        }

        labelTextView.setText(option.getLabel());
        labelTextView.setTextColor(option.getLabelTextColor() != 0 ? option.getLabelTextColor() : defaultTextColor);

        // The listener is looked up at click time; with none set, the row does nothing and the
        // sheet stays open.
        view.setOnClickListener(v -> {
            if (option.getOnClickListener() != null) {
                option.getOnClickListener().onClick(v);
            }
        });
        // Rows span the full width and take only the height their content needs.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
