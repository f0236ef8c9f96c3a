/*
 * Binds match rows for a team schedule, either upcoming matches with a start time or past ones
 * with scores. Rows are reused through a ViewHolder kept in the row tag. A date header opens each
 * new day, assuming the list is ordered by date. When the match involves only one followed team,
 * that side is coloured green and can be relabelled with teamName.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.AllUnitedTeam.AllUnitedTeamMatch;

public class AdapterTeamMatch extends ArrayAdapter<AllUnitedTeamMatch> {
	private final Context context;
	private final List<AllUnitedTeamMatch> matches;

	/**
	 * True shows the time column, false shows the score column.
	 */
	private boolean isUpcoming = true;
	/**
	 * Only the second constructor sets this, so the activity code shows only there.
	 */
	private boolean showSportType = false;
	/**
	 * Only the first constructor sets this; the second leaves it null, so team names are kept as
	 * given.
	 */
	private String teamName;

	/**
	 * This constructor takes a name that replaces the followed team's label. The other constructor
	 * toggles the sport type instead.
	 */
	public AdapterTeamMatch(Context context, List<AllUnitedTeamMatch> matches, boolean isUpcoming, String teamName) {
		super(context, R.layout.adapter_view_team_match, matches);
		this.context = context;
		this.matches = matches;
		this.isUpcoming = isUpcoming;
		this.teamName = teamName;
	}

	public AdapterTeamMatch(Context context, List<AllUnitedTeamMatch> matches, boolean isUpcoming, boolean showSportType) {
		super(context, R.layout.adapter_view_team_match, matches);
		this.context = context;
		this.matches = matches;
		this.isUpcoming = isUpcoming;
		this.showSportType = showSportType;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView;
		ViewHolder holder;
		AllUnitedTeamMatch match = matches.get(position);

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.adapter_view_team_match, null);

			holder = new ViewHolder();
			holder.rlHeader = rowView.findViewById(R.id.rlHeader);
			holder.tvHeader = rowView.findViewById(R.id.tvHeader);
			holder.tvDate = rowView.findViewById(R.id.tvDate);
			holder.tvActivity = rowView.findViewById(R.id.tvActivity);
			holder.tvCanceled = rowView.findViewById(R.id.tvCanceled);
			holder.tvLocation = rowView.findViewById(R.id.tvLocation);
			holder.tvTime = rowView.findViewById(R.id.tvTime);
			holder.llScore = rowView.findViewById(R.id.llScore);
			holder.tvTeam1 = rowView.findViewById(R.id.tvTeam1);
			holder.tvTeam2 = rowView.findViewById(R.id.tvTeam2);
			holder.tvScore1 = rowView.findViewById(R.id.tvScore1);
			holder.tvScore2 = rowView.findViewById(R.id.tvScore2);

			rowView.setTag(holder);
		} else {
			rowView = view;
		}

		holder = (ViewHolder) rowView.getTag();

		// A date header appears on row 0 and when this match falls on a different day from the
		// previous row. This relies on the list being ordered by beginDate.
		if (position == 0 || !DateHelper.onSameDay(match.beginDate, matches.get(position - 1).beginDate)) {
			holder.rlHeader.setVisibility(View.VISIBLE);
			holder.tvHeader.setText(DateHelper.getDateNoTime(context, match.beginDate));
		} else {
			holder.rlHeader.setVisibility(View.GONE);
		}

		if (showSportType) {
			if (match.activityCode != null) {
				holder.tvActivity.setText(match.activityCode);
				holder.tvActivity.setVisibility(View.VISIBLE);
			} else {
				holder.tvActivity.setVisibility(View.GONE);
			}
		} else {
			holder.tvActivity.setVisibility(View.GONE);
		}
		// Always hidden, since the day is already shown in the header.
		holder.tvDate.setVisibility(View.GONE);

		if (match.isCanceled) {
			holder.tvCanceled.setVisibility(View.VISIBLE);
		} else {
			holder.tvCanceled.setVisibility(View.GONE);
		}

		if (match.location != null) {
			holder.tvLocation.setText(match.location);
			holder.tvLocation.setVisibility(View.VISIBLE);
		} else {
			holder.tvLocation.setVisibility(View.GONE);
		}

		holder.tvTeam1.setText(match.homeTeam);
		holder.tvTeam2.setText(match.awayTeam);

		// Both names are reset to the primary colour on every bind, because a recycled row may
		// still carry the green marking from another match.
		holder.tvTeam1.setTextColor(context.getResources().getColor(R.color.txtPrimary));
		holder.tvTeam2.setTextColor(context.getResources().getColor(R.color.txtPrimary));

		if (isUpcoming) {
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.llScore.setVisibility(View.GONE);

			// A match without an announced time shows the teams_tba text instead.
			if (match.isTimeAnnounced) {
				holder.tvTime.setText(DateHelper.getTimeOfDate(match.beginDate));
			} else {
				holder.tvTime.setText(R.string.teams_tba);
			}
		} else {
			holder.tvTime.setVisibility(View.GONE);
			holder.llScore.setVisibility(View.VISIBLE);

			// Score colours are reset here, since only this branch shows the scores.
			holder.tvScore1.setTextColor(context.getResources().getColor(R.color.txtPrimary));
			holder.tvScore2.setTextColor(context.getResources().getColor(R.color.txtPrimary));

			holder.tvScore1.setText(match.homeScore);
			// Winner rows are bold. Scores "3" and "1" make team 1 bold. With "2" and "2" neither
			// side wins, so both stay normal.
			if (hasTeamWon(match.homeScore, match.awayScore)) {
				holder.tvTeam1.setTypeface(null, Typeface.BOLD);
				holder.tvScore1.setTypeface(null, Typeface.BOLD);
			} else {
				holder.tvTeam1.setTypeface(null, Typeface.NORMAL);
				holder.tvScore1.setTypeface(null, Typeface.NORMAL);
			}

			holder.tvScore2.setText(match.awayScore);
			if (hasTeamWon(match.awayScore, match.homeScore)) {
				holder.tvTeam2.setTypeface(null, Typeface.BOLD);
				holder.tvScore2.setTypeface(null, Typeface.BOLD);
			} else {
				holder.tvTeam2.setTypeface(null, Typeface.NORMAL);
				holder.tvScore2.setTypeface(null, Typeface.NORMAL);
			}
		}

		// Skipped when both flags are true, so a match between two followed teams gets no marking.
		// Otherwise the one flagged side turns green and takes teamName if that is non-empty.
		if (!match.isHomeTeam || !match.isAwayTeam) {
			if (match.isHomeTeam) {
				if (teamName != null && teamName.length() > 0) holder.tvTeam1.setText(teamName);
				holder.tvTeam1.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
				holder.tvScore1.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
			} else if (match.isAwayTeam) {
				if (teamName != null && teamName.length() > 0) holder.tvTeam2.setText(teamName);
				holder.tvTeam2.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
				holder.tvScore2.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
			}
		}

		return rowView;
	}

	/**
	 * True only when both strings parse as integers and score is greater. A null or non-numeric
	 * score makes parseInt throw; the exception is recorded to Crashlytics and neither side counts
	 * as winner.
	 */
	private boolean hasTeamWon(String score, String opponentScore) {
		try {
			return Integer.parseInt(score) > Integer.parseInt(opponentScore);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return false;
		}
	}

	static class ViewHolder {
		public RelativeLayout rlHeader;
		public TextView tvHeader;
		public TextView tvDate;
		public TextView tvActivity;
		public TextView tvCanceled;
		public TextView tvLocation;

		public TextView tvTime;

		public LinearLayout llScore;

		public TextView tvTeam1;
		public TextView tvTeam2;
		public TextView tvScore1;
		public TextView tvScore2;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return matches == null ? 0 : matches.size();
	}
}
