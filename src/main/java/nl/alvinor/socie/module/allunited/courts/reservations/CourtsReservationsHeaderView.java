/*
 * Header for the reservations list, holding the court status widget and two shortcut buttons. The
 * constructor looks up the reservations module through DataController. It shows the tennis-buddy
 * button only when that module's preferences do not hide it. The court overview button opens the
 * overview screen with the module under the "module" argument key, which
 * CourtsReservationsOverviewFragment reads. setCourtStatus feeds the widget and hides it when the
 * status is null.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.module.account.MyMembershipOptionView;
import nl.alvinor.socie.module.overview.AllUnitedTennisCourtWidget;

public class CourtsReservationsHeaderView extends FrameLayout {

    private final AllUnitedTennisCourtWidget tennisCourtWidget;

    public CourtsReservationsHeaderView(Context context) {
        this(context, null);
    }

    public CourtsReservationsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.courts_reservations_header_view, this);

        // May be null; the visibility check and the click listener below both guard against that.
        Module module = DataController.getInstance()
                .getModuleByType("ALLUNITED_COURTS_RESERVATIONS");

        tennisCourtWidget = findViewById(R.id.tennis_court_widget);

        MyMembershipOptionView tennisSearchButton = findViewById(R.id.find_tennis_buddy_button);
        tennisSearchButton.setIconText(R.string.fa_user_friends);
        tennisSearchButton.setTitleText(R.string.tennis_search_find_buddy);
        tennisSearchButton.setOnClickListener(v ->
                NavigationHelper.navigate(getContext(), R.id.tennis_search_fragment));

        // The button is also hidden when the module or its preferences are missing, not only when
        // the flag is set.
        if (module != null && module.getPreferences() != null && !module.getPreferences().isWidgetTennisBuddyHidden) {
            tennisSearchButton.setVisibility(View.VISIBLE);
        } else {
            tennisSearchButton.setVisibility(View.GONE);
        }

        MyMembershipOptionView courtOverviewButton = findViewById(R.id.court_overview_button);
        courtOverviewButton.setIconText(R.string.fa_tv);
        courtOverviewButton.setTitleText(R.string.tennis_court_reservation_overview);
        courtOverviewButton.setOnClickListener(v -> {
            // Without a module there is nothing to pass, so the click does nothing.
            if (module == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            NavigationHelper.navigate(getContext(), R.id.courts_reservations_overview_fragment, bundle);
        });
    }

    /**
     * The status reaches the widget even when it is null, before the widget is hidden.
     */
    public void setCourtStatus(AppAllUnitedCourtStatus courtStatus) {
        tennisCourtWidget.setCourtStatus(courtStatus);
        if (courtStatus != null) {
            tennisCourtWidget.setVisibility(View.VISIBLE);
        } else {
            tennisCourtWidget.setVisibility(View.GONE);
        }
    }
}
