/*
 * A dialog confirms that a reservation was created, and its single OK button dismisses it.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import nl.alvinor.socie.R;

/**
 * Tells the user the court is reserved.
 */
public class ReservationCreatedDialog extends AppCompatDialog {
    private static final String TAG = "ReservationCreatedDialog";

    public ReservationCreatedDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_created_dialog);
        // The OK button is wired after setContentView, because only then can findViewById find it.
        findViewById(R.id.reservation_created_ok_button).setOnClickListener(v -> dismiss());
    }
}
