/*
 * A RecyclerView adapter shows a header at position 0 with the court status, followed by the
 * user's reservations. Before the first setReservations call only the header is shown. After it,
 * there is either one row per reservation or a single empty row. Each reservation row shows the
 * court name, the day and time range, and one line per player with an avatar view and a name.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;

/**
 * The court reservations screen: the header (court status and buttons), then the user's
 * reservations with their players, or a line saying there are none.
 */
public class CourtsReservationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CourtsReservationsAdapter";
    static final int HEADER_VIEW_TYPE = 0;
    static final int RESERVATION_VIEW_TYPE = 1;
    static final int EMPTY_VIEW_TYPE = 2;

    /**
     * Holds only non-null reservations, so the binding code never meets a null entry.
     */
    private final List<TennisCourtReservation> reservations = new ArrayList<>();
    /**
     * Stays false until the first setReservations call, so the empty row is not shown while the
     * data is still loading.
     */
    private boolean isReservationsLoaded;
    private AppAllUnitedCourtStatus courtStatus;

    /**
     * A null array counts as empty and null items are dropped; the loaded flag is set even when
     * nothing is left, so the empty row appears.
     */
    public void setReservations(TennisCourtReservation... reservations) {
        this.reservations.clear();
        if (reservations != null) {
            for (TennisCourtReservation reservation : reservations) {
                if (reservation != null) {
                    this.reservations.add(reservation);
                }
            }
        }
        isReservationsLoaded = true;
        notifyDataSetChanged();
    }

    public void setCourtStatus(AppAllUnitedCourtStatus courtStatus) {
        this.courtStatus = courtStatus;
        // The header is always at position 0, so only that row is rebound.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        if (!isReservationsLoaded) {
            return 1;
        }
        // Zero reservations give 2 items (header and empty row); three reservations give 4.
        return 1 + Math.max(1, reservations.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW_TYPE;
        }
        // When the list is empty, every position after the header is the single empty row.
        return reservations.isEmpty() ? EMPTY_VIEW_TYPE : RESERVATION_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        if (viewType == HEADER_VIEW_TYPE) {
            view = new CourtsReservationsHeaderView(context);
        } else if (viewType == EMPTY_VIEW_TYPE) {
            view = LayoutInflater.from(context).inflate(R.layout.courts_reservations_empty_view, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.courts_reservation_view, parent, false);
        }
        // The header is built in code and has no layout params, unlike the views inflated with a
        // parent, so it gets full width and wraps its height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The empty row needs no binding and falls through both branches.
        if (view instanceof CourtsReservationsHeaderView) {
            ((CourtsReservationsHeaderView) view).setCourtStatus(courtStatus);
        } else if (getItemViewType(position) == RESERVATION_VIEW_TYPE) {
            // The reservation index is the position minus one, to skip the header.
            bindReservation(view, reservations.get(position - 1));
        }
    }

    private static void bindReservation(View view, TennisCourtReservation reservation) {
        Context context = view.getContext();
        TextView courtTextView = view.findViewById(R.id.reservation_court_text_view);
        TextView timeTextView = view.findViewById(R.id.reservation_time_text_view);
        LinearLayout playersViewGroup = view.findViewById(R.id.reservation_players_view_group);

        courtTextView.setText(reservation.courtName);
        if (reservation.beginDate != null && reservation.endDate != null) {
            String day = String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(context, reservation.beginDate.toLocalDate())));
            String time = context.getString(R.string.courts_time_range,
                    reservation.beginDate.toString("HH:mm"), reservation.endDate.toString("HH:mm"));
            timeTextView.setText(day + ", " + time);
        } else {
            timeTextView.setText(null);
        }

        // Recycled views still hold the previous reservation's player rows, so they are removed
        // before new ones are added.
        playersViewGroup.removeAllViews();
        // A missing players list binds as no players rather than failing.
        List<AllUnitedTennisCourtsReservationPlayer> players = reservation.players != null ? reservation.players : Collections.<AllUnitedTennisCourtsReservationPlayer>emptyList();
        for (AllUnitedTennisCourtsReservationPlayer player : players) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);

            ReservationPlayerView playerView = new ReservationPlayerView(context);
            playerView.setReservationPlayer(player);
            row.addView(playerView);

            TextView nameTextView = new TextView(context);
            nameTextView.setTextColor(ContextCompat.getColor(context, R.color.txtPrimary));
            nameTextView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.spacing_half), 0, 0, 0);
            nameTextView.setText(getName(player));
            row.addView(nameTextView);

            playersViewGroup.addView(row);
        }
    }

    /**
     * The membership's full name wins; otherwise the non-empty name parts are joined with single
     * spaces, so parts "A", null and "B" give "A B", and all-empty parts give "".
     */
    private static String getName(AllUnitedTennisCourtsReservationPlayer player) {
        if (player.appendedMembership != null && player.appendedMembership.fullName != null) {
            return player.appendedMembership.fullName;
        }
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{player.firstName, player.middleName, player.lastName}) {
            if (part != null && !part.isEmpty()) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part);
            }
        }
        return name.toString();
    }
}
