/*
 * Account screen showing the signed-in user's email, option rows for password change, account
 * removal, privacy, terms and app version, and a logout button. Outside school apps it also shows
 * a Socie label and a website link. onViewCreated wires everything in one pass. The version row's
 * click listener owns a sound player, which onDestroyView releases. Tapping the version row seven
 * times plays the sound and, shortly after, an animation on an overlay view that consumes touches
 * and hides itself when each run ends.
 */
package nl.alvinor.socie.module.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class MyAccountFragment extends Fragment {

    /**
     * Milliseconds between starting the confetti sound and running the posted animation.
     */
    private static final int EASTER_EGG_ANIMATION_DELAY_MILLIS = 100;

    /**
     * Kept as a field because the runnable and the animator listener reach it after onViewCreated
     * returns.
     */
    private LottieAnimationView easterEggAnimationView;

    /**
     * Held so onDestroyView can reach the listener's media player. It is assigned in setupOptions,
     * which runs during onViewCreated and so before any destroy.
     */
    private OnAppVersionClickListener appVersionClickListener;

    public MyAccountFragment() {
        super(R.layout.my_account_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        easterEggAnimationView = requireView().findViewById(R.id.easter_egg_animation_view);
        // The touch listener consumes every touch on the overlay, so taps on it are not passed on
        // while it is visible.
        easterEggAnimationView.setOnTouchListener(new OnEasterEggTouchListener());

        setupToolbar();
        setupEmailAddress();
        setupOptions();
        setupLogoutButton();
        setupSocieBasedTextView();
        setupWebsiteTextView();

        UtilAnalytics.logScreen(getContext(), "Account", null, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view makes a new listener with its own player.
        if (appVersionClickListener.mediaPlayer != null) {
            appVersionClickListener.mediaPlayer.release();
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        if (getView() != null) {
            if (isPrimaryNavigationFragment) {
                setupToolbar();
            } else {
                ToolbarHelper.paintStatusBar(getActivity(), ColorHelper.getPrimaryColor(getContext()));
            }
        }
    }

    /**
     * Also called from onPrimaryNavigationFragmentChanged, so it runs more than once and
     * re-initialises the same toolbar and title each time.
     */
    private void setupToolbar() {
        String title = getString(R.string.common_my_account);
        int primaryContentColor = ContextCompat.getColor(getContext(), R.color.white);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar, primaryContentColor);
        toolbar.setTitle(title);

        // Inside MainActivity no navigation click is set here; in any other host activity the
        // navigation icon triggers the activity's back press.
        if (!(getActivity() instanceof MainActivity)) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    private void setupEmailAddress() {
        String emailAddress = SocieAuthHandler.getInstance().getUserEmail();

        TextView emailAddressTextView = requireView().findViewById(R.id.email_address_text_view);
        emailAddressTextView.setText(emailAddress);
    }

    private void setupOptions() {
        final MyMembershipOptionView changePasswordOption = requireView().findViewById(R.id.change_password_option_widget);
        changePasswordOption.setTitleText(R.string.user_account_change_password);
        changePasswordOption.setOnClickListener(new OnChangePasswordClickListener());

        final MyMembershipOptionView removeAccountOption = requireView().findViewById(R.id.remove_account_option_widget);
        removeAccountOption.setTitleText(R.string.user_account_details_btn_remove);
        removeAccountOption.setOnClickListener(new OnRemoveAccountClickListener());
        removeAccountOption.hideChevron();
        // The removal row gets a red title and no chevron, and its click opens a dialog instead of
        // navigating.
        removeAccountOption.setTitleTextColor(getResources().getColor(R.color.txtRed));

        final MyMembershipOptionView privacyOptionWidget = requireView().findViewById(R.id.user_privacy_option_widget);
        privacyOptionWidget.setIconText(R.string.fa_shield_alt);
        privacyOptionWidget.setTitleText(R.string.user_account_privacy);
        privacyOptionWidget.setSecondaryText(R.string.user_account_privacy_sub);
        privacyOptionWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.openPrivacy(getContext());
            }
        });

        final MyMembershipOptionView termsOptionWidget = requireView().findViewById(R.id.registration_terms_option_widget);
        termsOptionWidget.setIconText(R.string.fa_file_alt);
        termsOptionWidget.setTitleText(R.string.registration_terms);
        termsOptionWidget.setSecondaryText(R.string.registration_terms_pdf);
        termsOptionWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.openTerms(getContext());
            }
        });

        final MyMembershipOptionView appVersionOptionWidget = requireView().findViewById(R.id.app_version_option_widget);
        appVersionOptionWidget.setIconText(R.string.fa_code_branch);
        appVersionOptionWidget.setTitleText(R.string.user_account_version);
        appVersionOptionWidget.hideChevron();
        appVersionClickListener = new OnAppVersionClickListener();
        appVersionOptionWidget.setOnClickListener(appVersionClickListener);
        // Builds "<app name> <versionName> (<versionCode>)", for example "App 2.4.0 (57)". If the
        // package lookup fails, the row shows only the app name, because every append runs inside
        // the try after the lookup succeeds.
        StringBuilder version = new StringBuilder(getString(R.string.app_name));
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version.append(" ");
            version.append(pInfo.versionName);
            version.append(" (");
            version.append(pInfo.versionCode);
            version.append(")");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        appVersionOptionWidget.setSecondaryText(version);
    }

    private void setupLogoutButton() {
        TextView logoutBtn = requireView().findViewById(R.id.logout_button);
        logoutBtn.setOnClickListener(new OnLogoutClickListener());
    }

    private void setupSocieBasedTextView() {
        TextView socieTextView = requireView().findViewById(R.id.socie_text_view);

        // This label and the website link are both hidden for the SCHOOLS app type; other types
        // keep them.
        if (Util.isAppType(getContext(), "SCHOOLS")) {
            socieTextView.setVisibility(View.GONE);
        }
    }

    private void setupWebsiteTextView() {
        TextView websiteTextView = requireView().findViewById(R.id.go_to_website_text_view);

        if (Util.isAppType(getContext(), "SCHOOLS")) {
            websiteTextView.setVisibility(View.GONE);
        } else {
            websiteTextView.setOnClickListener(new OnGoToWebsiteClickListener());

            String websiteLabel = getString(R.string.common_go_to_website);
            SpannableString websiteLabelSpan = new SpannableString(websiteLabel);
            // The underline spans the whole label, from index 0 to its length, with no span flags.
            websiteLabelSpan.setSpan(new UnderlineSpan(), 0, websiteLabelSpan.length(), 0);

            websiteTextView.setText(websiteLabelSpan);
        }
    }

    /**
     * Posted from the version-row click. It shows the overlay, attaches a fresh end listener for
     * this run and starts playback.
     */
    private class PlayEasterEggAnimationRunnable implements Runnable {

        @Override
        public void run() {
            easterEggAnimationView.setVisibility(View.VISIBLE);
            easterEggAnimationView.addAnimatorListener(new OnEasterEggAnimatorListener());
            easterEggAnimationView.playAnimation();
        }
    }

    private class OnEasterEggAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hiding the overlay at the end also stops it from catching touches until the next
            // run.
            easterEggAnimationView.setVisibility(View.GONE);
            // Each run adds a new listener, so this one leaves once its run is over.
            easterEggAnimationView.removeAnimatorListener(this);
        }
    }

    private class OnAppVersionClickListener implements View.OnClickListener {

        /**
         * Counts version-row taps toward the trigger. Because it lives in the listener, it starts
         * again from 0 when a new view creates a new listener.
         */
        private int easterEggClickCounter = 0;

        /**
         * Created once, together with the listener during setupOptions, and reused for every
         * trigger; released with the view in onDestroyView.
         */
        private final MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.confetti);

        @Override
        public void onClick(View view) {
            easterEggClickCounter++;

            // On the seventh tap the sound starts, the animation is posted and the counter returns
            // to 0. Taps one to six therefore do nothing visible, and the fourteenth tap triggers
            // it again.
            if (easterEggClickCounter >= 7) {
                mediaPlayer.start();
                easterEggAnimationView.postDelayed(new PlayEasterEggAnimationRunnable(), EASTER_EGG_ANIMATION_DELAY_MILLIS);
                easterEggClickCounter = 0;
                UtilAnalytics.logEvent(getContext(), "EASTER_EGG_CONFETTI");
            }
        }
    }

    private class OnChangePasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Opens the password screen by its navigation destination id.
            NavigationHelper.navigate(getContext(), R.id.change_password_fragment);
        }
    }

    private class OnRemoveAccountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            RemoveAccountDialog dialog = new RemoveAccountDialog(getContext());
            dialog.show();
        }
    }

    private class OnGoToWebsiteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The URL comes from a string resource and opens outside the app through ActionHelper.
            String url = getString(R.string.url_socie);
            ActionHelper.openUrlExternal(getContext(), url);
        }
    }

    /**
     * Static because it needs no fragment state. Returning true claims every touch event on the
     * overlay, including the initial ACTION_DOWN.
     */
    private static class OnEasterEggTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }
}
