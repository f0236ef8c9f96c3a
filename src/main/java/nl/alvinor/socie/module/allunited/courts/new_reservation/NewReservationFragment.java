/*
 * A full-screen dialog that hosts a nested navigation graph for a new court reservation.
 * newInstance stores the module id. onViewCreated finds the nav host in the layout, builds start
 * arguments from that id and the cached module, and sets the graph, after which the inner screens
 * drive the flow. The back key walks the inner back stack and closes the dialog only at the
 * graph's start.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;

/**
 * A new court reservation, full screen: its own navigation graph leads from choosing the players
 * (NewReservationPlayersFragment) to choosing a court and time (CourtTimeFragment, whose day pages
 * are TennisCourtsFragments; they close this dialog once the reservation is made).
 */
public class NewReservationFragment extends DialogFragment {
    private static final String TAG = "NewReservationFragment";

    /**
     * Null until the view is created and the graph is set; the back handler checks for that case.
     */
    private NavController navController;

    public static NewReservationFragment newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);

        NewReservationFragment fragment = new NewReservationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, because onCreateDialog reads getTheme.
        setStyle(STYLE_NORMAL, R.style.CourtsFullScreenDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AppCompatDialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back steps up within the reservation first.
                if (navController == null || !navController.navigateUp()) {
                    // Also closes the dialog when the graph was never set.
                    dismiss();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_reservation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavHost navHost = (NavHost) getChildFragmentManager().findFragmentById(R.id.new_reservation_nav_host);
        String moduleId = requireArguments().getString("module_id");
        if (navHost != null) {
            Bundle arguments = new Bundle();
            arguments.putString("module_id", moduleId);
            // The module travels serialized so the inner screens get it from their arguments; a
            // null from getModule is passed on unchanged.
            arguments.putSerializable("module", DataController.getInstance().getModule(moduleId));
            navController = navHost.getNavController();
            // Setting the graph with arguments hands them to the start destination.
            navController.setGraph(R.navigation.new_reservation_navigation, arguments);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Set in onStart, once the dialog's window exists, so the dialog covers the whole
            // screen whatever window size the theme gives.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
