/*
 * Tile view that, when tapped, lets the user find another app or start creating one. The
 * constructor inflates the layout, registers the view as its own click handler, and styles the
 * avatar and label once. A tap checks the current community's app type. For the SOCIE type it
 * shows a bottom sheet with a search option and a create option; for any other type it opens the
 * search screen directly. Both sheet options dismiss the sheet before they act.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_user.ActCommunitiesSearch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class AddUserAppView extends FrameLayout implements View.OnClickListener {

    public AddUserAppView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.user_app_view, this);
        setOnClickListener(this);

        initAppIcon();
        initAddText();
    }

    @Override
    public void onClick(View view) {
        // The comparison ignores case, so "socie" or "Socie" also gets the bottom sheet. Any other
        // value, including a null app type, falls through to the direct search, because
        // equalsIgnoreCase returns false for a null argument.
        if ("SOCIE".equalsIgnoreCase(DataController.getInstance().getCommunity().getAppType())) {
            showAppsSearchCreateBottomSheet();
        } else {
            startSearchForAppsActivity();
        }
    }

    private void showAppsSearchCreateBottomSheet() {
        String searchOptionLabel = Util.getSearchForReadableAppType(getContext());

        BottomSheetOption searchOption = new BottomSheetOption();
        searchOption.setIcon(getContext(), R.string.fa_search);
        searchOption.setLabel(searchOptionLabel);

        BottomSheetOption createOption = new BottomSheetOption();
        createOption.setIcon(getContext(), R.string.fa_plus);
        createOption.setLabel(getContext(), R.string.user_memberships_create_app);

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(searchOption);
        options.add(createOption);

        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();

        // The listeners are attached after show(), and each keeps a reference to this sheet so it
        // can dismiss the sheet before starting its action.
        searchOption.setOnClickListener(new OnSearchClickListener(bottomSheet));
        createOption.setOnClickListener(new OnCreateClickListener(bottomSheet));
    }

    private void startSearchForAppsActivity() {
        // Starts the search activity from the view's own context, with no extras.
        Intent intent = new Intent(getContext(), ActCommunitiesSearch.class);
        getContext().startActivity(intent);
    }

    private void initAppIcon() {
        // Colours and the text size are resolved from resources, so they follow the current
        // configuration; getDimension returns pixels for the screen's density.
        final int avatarBackgroundColor = ContextCompat.getColor(getContext(), R.color.btnSecondaryGray);
        final int textColor = ContextCompat.getColor(getContext(), R.color.txtSecondary);
        final float textSize = getResources().getDimension(R.dimen.text_size_headline);

        WidgetAvatar avatar = findViewById(R.id.app_logo_view);

        avatar.setBackgroundColor(avatarBackgroundColor);
        avatar.setBorderRadiusPercentage(0.25F);

        avatar.setPlaceholderText(R.string.fa_plus, true);
        avatar.setPlaceholderTextColor(textColor);
        avatar.setPlaceholderTextSize(textSize);
    }

    private void initAddText() {
        TextView addTextView = findViewById(R.id.app_name_text_view);
        addTextView.setText(getContext().getString(R.string.common_add));
    }

    private final class OnSearchClickListener implements OnClickListener {

        private final BottomSheetDialog bottomSheetDialog;

        private OnSearchClickListener(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View view) {
            bottomSheetDialog.dismiss();
            startSearchForAppsActivity();
        }
    }

    private final class OnCreateClickListener implements OnClickListener {

        private final BottomSheetDialog bottomSheetDialog;

        private OnCreateClickListener(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View view) {
            bottomSheetDialog.dismiss();

            // Unlike the search option, the create option leaves through the demo-website helper
            // rather than through an activity of its own.
            Util.openDemoWebsite(getContext());
        }
    }
}
