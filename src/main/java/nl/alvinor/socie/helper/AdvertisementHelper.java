/*
 * Looks up a module's advertisement through DataController and shows it in an advertisement
 * layout. hasAdvertisement only checks whether one exists. initAdvertisement hides the group when
 * there is none; otherwise it loads the large image and makes a tap open the advertiser's url.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Advertisement;

/**
 * Modules may carry one advertisement: an image that opens the advertiser's link.
 */
public final class AdvertisementHelper {
    private static final String TAG = "AdvertisementHelper";

    private AdvertisementHelper() {
    }

    public static boolean hasAdvertisement(String moduleId) {
        return moduleId != null && DataController.getInstance().getAdvertisement(moduleId) != null;
    }

    /**
     * Fills the advertisement views inside view (from layout widget_advertisement) with the
     * module's advertisement; without one they are hidden.
     */
    public static void initAdvertisement(Context context, View view, String moduleId) {
        View advertisementView = view.findViewById(R.id.advertisement_view_group);
        SimpleDraweeView imageView = view.findViewById(R.id.advertisement_image_view);
        // Views without the advertisement layout are left untouched.
        if (advertisementView == null || imageView == null) {
            return;
        }

        Advertisement advertisement = moduleId != null ? DataController.getInstance().getAdvertisement(moduleId) : null;
        if (advertisement == null) {
            advertisementView.setVisibility(View.GONE);
            return;
        }

        advertisementView.setVisibility(View.VISIBLE);
        imageView.setImageURI(ImageHelper.getLargeImageById(context, advertisement.image_id));
        if (!TextUtils.isEmpty(advertisement.url)) {
            // ActionHelper opens the url and logs "Advertisement Opened" with the advertisement's
            // _id under advertisement_id.
            imageView.setOnClickListener(v -> ActionHelper.openUrlExternal(v.getContext(), advertisement.url, "Advertisement Opened", "advertisement_id", advertisement._id));
        } else {
            // Clearing the listener keeps a reused view from still opening an earlier
            // advertisement's link.
            imageView.setOnClickListener(null);
        }
    }
}
