/*
 * Row wrapper that shows one notification through an inner NotificationView and opens it when the
 * row is tapped.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.model.Notification;

public class MyNotificationView extends FrameLayout implements View.OnClickListener {

	private Notification notification;

	public MyNotificationView(Context context) {
		super(context);

		inflate(context, R.layout.my_notification_view, this);

		setOnClickListener(this);
	}

	/**
	 * The notification is pushed into the inner view as soon as it is set.
	 */
	public void setNotification(Notification notification) {
		this.notification = notification;

		updateView();
	}

	private void updateView() {
		NotificationView notificationView = findViewById(R.id.notification_view);
		notificationView.setNotification(notification);
	}

	@Override
	public void onClick(View view) {
		// The whole row is the click target, and the stored notification and the true flag are
		// passed to NotificationHelper.
		NotificationHelper.openNotification(getContext(), notification, true);
	}

}
