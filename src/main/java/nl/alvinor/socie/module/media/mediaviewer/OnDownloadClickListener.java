/*
 * Downloads the image at the given url through DownloadHelper.downloadPhoto into a
 * "community/image label" folder, using the app name when the community name is empty and the url
 * itself as the file name.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.util.Util;

public class OnDownloadClickListener implements View.OnClickListener {

    private final String imageUrl;

    public OnDownloadClickListener(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        Activity activity = Util.getActivityByContext(v.getContext());
        String type = v.getContext().getString(R.string.common_image);
        String communityName = DataController.getInstance().getCommunity().getName();
        if (TextUtils.isEmpty(communityName)) {
            communityName = v.getContext().getString(R.string.app_name);
        }

        String path = communityName + "/" + type;
        String name = this.imageUrl;

        // The mime type is passed as null.
        DownloadHelper.downloadPhoto(activity, this.imageUrl, null, path, name);
    }
}
