/*
 * Shows a date's tennis court slots in a two-way scrolling grid and lets the user pick a slot key,
 * step through neighbouring keys and post a reservation for the selected players. onViewCreated
 * reads the module, date and players from the arguments, wires the grid, the soon-available sheet
 * and the confirm sheet, then calls loadOverview. The loaded TennisCourts, selectedSlotKey and
 * selectedSlot are shared by the selection, navigation and scrolling helpers, and every reload
 * replaces tennisCourts wholesale. The sheets' visible heights drive the grid's bottom padding, so
 * slots stay reachable above them.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPlayerInput;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.tennis.TennisCourtLocation;
import nl.alvinor.socie.model.tennis.TennisCourtSlot;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.ConfirmView;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.ReservationCreatedDialog;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.SoonAvailableView;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SimpleIconTextView;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;

public class TennisCourtsFragment extends Fragment {

	/**
	 * Handles the reservation post from confirmReservation. On success it flags the reservations
	 * module type in DataController, dismisses the enclosing DialogFragment if there is one, shows
	 * ReservationCreatedDialog, returns navigation to the graph's start destination and logs the
	 * event.
	 */
	private class OnReservationCreatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

		public OnReservationCreatedListener() {
		}

		@Override
		public void onResponse(Void response) {
			// No context means the fragment was detached before the response came back, so all UI
			// work is skipped.
			if (getContext() == null) {
				return;
			}

			DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");

			// Walks exactly three parent levels and dismisses only if the fragment at that level
			// is a DialogFragment; any other nesting leaves the hosting dialog open.
			if (getParentFragment() != null) {
				if (getParentFragment().getParentFragment() != null) {
					if (getParentFragment().getParentFragment().getParentFragment() instanceof DialogFragment) {
						((DialogFragment)getParentFragment().getParentFragment().getParentFragment()).dismiss();
					}
				}
			}

			ReservationCreatedDialog dialog = new ReservationCreatedDialog(getContext());
			dialog.show();

			final NavController navController = NavigationHelper.getNavController(getContext());
			if (navController != null) {
				// Passing false keeps the start destination itself on the stack and pops only what
				// lies above it.
				navController.popBackStack(navController.getGraph().getStartDestination(), false);
			}

			UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Created");
		}

		@Override
		public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
			super.onRequestFailed(errorCode, errorMessage);
			// Hides the loader that confirmReservation showed when the request was sent.
			loadingAnimationView.setVisibility(View.GONE);
		}
	}

	/**
	 * Pixel margin kept above a slot key when scrollToSlotKey scrolls up; a key whose top is
	 * nearer than this to the grid's top is scrolled down into view.
	 */
	public static final int SCROLL_TO_SLOT_MINIMAL_TOP_SPACE = 200;
	private static final float QUARTER = 0.25f;
	/**
	 * Used by scrollToNowTime to add half an hour of width once the current minute is past 30.
	 */
	private static final float HALF = 0.5f;

	/**
	 * Divides the fragment view's height into the soon-available sheet's peek height; a 1400 pixel
	 * view gives a 400 pixel peek.
	 */
	private static final float SOON_AVAILABLE_SIZE_DIVIDER = 3.5f;
	/**
	 * Width units of one hour of slots, converted through ContextHelper.getDimensionPixelSize; a
	 * 90 minute slot gets 90 * 128 / 60 = 192 units and a time header gets 64.
	 */
	private static final int WIDTH_PER_HOUR = 128;

	/**
	 * May be null; applied when the decoration is built and restored whenever no reservation
	 * message is shown.
	 */
	private Integer lastItemBottomSpace;

	private LocalDate date;
	private NoResultsView noResultsView;
	private TennisCourtsDividerDecoration tennisCourtsDividerDecoration;

	/**
	 * Read only when initSlotsRecyclerView builds the adapter, so the setter has an effect only if
	 * it is called before the view is created.
	 */
	private boolean isCreatingReservation;

	public TennisCourtsFragment() {
		super(R.layout.tennis_courts_fragment);
	}

	private View loadingAnimationView;
	private Module module;
	/**
	 * Filled once from the arguments. Empty means the plain overview is loaded and no reservation
	 * message is shown; otherwise it supplies the external references and guest count. The same
	 * instance is handed to confirmView.
	 */
	private final Collection<AppendedMembership> selectedPlayers = new ArrayList<>();
	private TennisCourts tennisCourts;
	private TennisCourtSlotKey selectedSlotKey;
	private TennisCourtsAdapter tennisCourtsAdapter;
	private RecyclerView slotsRecyclerView;
	private SimpleIconTextView reservationMessageView;
	private SoonAvailableView soonAvailableView;
	private ConfirmView confirmView;

	/**
	 * The module argument is required, since initSlotsRecyclerView and loadOverview both
	 * dereference it. The views must be looked up before the init methods and loadOverview run,
	 * because those use them.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			module = (Module)getArguments().getSerializable("module");
			date = (LocalDate)getArguments().getSerializable("date");

			final Serializable players = getArguments().getSerializable("players");
			// Only an ArrayList is accepted; any other serializable under "players" is ignored and
			// the collection stays empty.
			if (players instanceof ArrayList<?>) {
				selectedPlayers.addAll((ArrayList<AppendedMembership>)players);
			}
		}

		if (date == null) {
			date = LocalDate.now();
		}

		slotsRecyclerView = requireView().findViewById(R.id.slots_recycler_view);
		noResultsView = view.findViewById(R.id.no_results_view);
		loadingAnimationView = view.findViewById(R.id.loading_animation_view);
		reservationMessageView = view.findViewById(R.id.reservation_message_view);
		soonAvailableView = view.findViewById(R.id.soon_available_view);

		initSlotsRecyclerView();
		initSoonAvailableView();
		initConfirmView();

		loadOverview();

		// removeObjectIdToUpdate returns true only when the module id was flagged. Removing the
		// flag consumes it, so each flag causes at most one reload on the next window focus.
		ViewHelper.addWindowFocusReloadObserver(view, () -> {
			if (getView() != null) {
				if (module != null) {
					if (DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
						loadOverview();
					}
				}
			}
		});
	}

	/**
	 * Holds the slot that contains selectedSlotKey, as last worked out by updateSelectedSlot, or
	 * null.
	 */
	public TennisCourtSlot getSelectedSlot() {
		return selectedSlot;
	}

	private TennisCourtSlot selectedSlot;

	public TennisCourtSlotKey getSelectedSlotKey() {
		return selectedSlotKey;
	}

	/**
	 * Main selection entry, used by the confirm sheet's steps and the soon-available sheet. A
	 * collapsed group holding the key is expanded first. The adapter's group flag is the inverse
	 * of visibility, so false expands it, and the courts are rebound so the key has a position to
	 * scroll to.
	 */
	public void setSelectedSlotKey(@Nullable TennisCourtSlotKey slotKey) {
		if (slotKey != null && tennisCourtsAdapter.isGroupCollapsed(slotKey.groupName)) {
			tennisCourtsAdapter.setGroupVisibility(slotKey.groupName, false);
			tennisCourtsAdapter.setTennisCourts(getContext(), tennisCourts);
		}

		// The old key is refreshed before the field is overwritten, so both the deselected and the
		// newly selected key are redrawn.
		tennisCourtsAdapter.updateSlotKey(this.selectedSlotKey);
		tennisCourtsAdapter.updateSlotKey(slotKey);

		this.selectedSlotKey = slotKey;

		// Must follow the assignment, because updateSelectedSlot reads selectedSlotKey.
		updateSelectedSlot();

		soonAvailableView.setVisibility(View.GONE);

		if (slotKey != null) {
			confirmView.setSlotKey(slotKey);
			confirmView.setVisibility(View.VISIBLE);
			// Step buttons are enabled only when a neighbouring key exists in the same location,
			// as computed by getPreviousSlotKey and getNextSlotKey.
			confirmView.setDecreaseEnabled(getPreviousSlotKey() != null);
			confirmView.setIncreaseEnabled(getNextSlotKey() != null);

		} else {
			confirmView.setVisibility(View.GONE);
		}

		// Recomputes the bottom padding at offset 0 now that the sheets' visibility has changed.
		updateSlotsRecyclerViewBottomSpacing(0);

		scrollToSlotKey(slotKey);
	}

	private void updateSelectedSlot() {
		// The first slot holding a key whose md5slotkey matches, ignoring case, becomes the
		// selected slot; without a match there is none.
		selectedSlot = null;
		// With no loaded data, for example after a failed load, selectedSlot stays null.
		if (tennisCourts != null && tennisCourts.locations != null && selectedSlotKey != null) {
			for (TennisCourtLocation location : tennisCourts.locations) {
				if (location != null && location.slots != null) {
					for (TennisCourtSlot slot : location.slots) {
						if (slot != null && slot.slotKeys != null) {
							for (TennisCourtSlotKey slotKey : slot.slotKeys) {
								if (slotKey != null && slotKey.md5slotkey != null) {
									if (slotKey.md5slotkey.equalsIgnoreCase(selectedSlotKey.md5slotkey)) {
										selectedSlot = slot;
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * To shape the initial decoration this must be called before the view is created; a later call
	 * takes effect the next time updateReservationMessage finds no message.
	 */
	public void setDividerDecorationLastItemBottomSpace(@Nullable Integer bottomSpace) {
		lastItemBottomSpace = bottomSpace;
	}

	public void updateView() {
		tennisCourtsAdapter.setTennisCourts(getContext(), tennisCourts);
	}

	/**
	 * The adapter takes the inverse flag, the same convention setSelectedSlotKey relies on when it
	 * passes false to expand a group.
	 */
	public void setGroupVisibility(String groupName, boolean visible) {
		tennisCourtsAdapter.setGroupVisibility(groupName, !visible);
		updateView();
	}

	public void setIsCreatingReservation(boolean isCreatingReservation) {
		this.isCreatingReservation = isCreatingReservation;
	}

	/**
	 * Builds the adapter and the custom layout manager. Item widths come from the width lookup and
	 * rows from the adapter's row numbers. Time and time-indicator items stick vertically,
	 * location and group items stick horizontally, and slot rows get a 32 unit left margin.
	 */
	private void initSlotsRecyclerView() {
		if (getContext() == null) {
			return;
		}

		tennisCourtsAdapter = new TennisCourtsAdapter(getContext(), module.getType(), isCreatingReservation);

		final TennisCourtsLayoutManager layoutManager = new TennisCourtsLayoutManager();
		layoutManager.setWidthLookUp(position -> {
			final Object item = tennisCourtsAdapter.getItem(position);
			if (item instanceof LocalTime) {
				// Each time header spans half an hour, 64 units.
				return ContextHelper.getDimensionPixelSize(requireContext(), WIDTH_PER_HOUR / 2f);
			} else if (item instanceof TennisCourtSlot) {
				final TennisCourtSlot slot = (TennisCourtSlot)item;
				if (slot.beginDate != null && slot.endDate != null) {
					final int minutes = Minutes.minutesBetween(slot.beginDate, slot.endDate).getMinutes();
					// Width is proportional to duration: a 60 minute slot gets 128 units and a 30
					// minute slot 64.
					return ContextHelper.getDimensionPixelSize(getContext(), minutes * 1f * WIDTH_PER_HOUR / 60);
				}
			}
			// Any other item, or a slot missing either date, spans the full grid width; this is 0
			// if the grid has not been laid out yet.
			return slotsRecyclerView.getWidth();
		});
		layoutManager.setRowLookUp(position -> tennisCourtsAdapter.getItemRowNumber(position));
		layoutManager.addVerticalStickyViewType(TennisCourtsAdapter.TIME_VIEW_TYPE);
		layoutManager.addVerticalStickyViewType(TennisCourtsAdapter.TIME_INDICATOR_VIEW_TYPE);
		layoutManager.addHorizontalStickyViewType(TennisCourtsAdapter.LOCATION_GROUP_VIEW_TYPE);
		layoutManager.addHorizontalStickyViewType(TennisCourtsAdapter.LOCATION_VIEW_TYPE);
		layoutManager.addViewTypeRowLeftMargin(TennisCourtsAdapter.SLOT_VIEW_TYPE,
		                                       ContextHelper.getDimensionPixelSize(getContext(), 32));

		tennisCourtsDividerDecoration = new TennisCourtsDividerDecoration(getContext());
		tennisCourtsDividerDecoration.setLastItemBottomSpace(lastItemBottomSpace);

		slotsRecyclerView.setLayoutManager(layoutManager);
		slotsRecyclerView.setAdapter(tennisCourtsAdapter);
		slotsRecyclerView.addItemDecoration(tennisCourtsDividerDecoration);
	}

	private void initSoonAvailableView() {
		soonAvailableView = requireView().findViewById(R.id.soon_available_view);
		// Only onSlide acts, keeping the grid's bottom padding in step with the sheet while it is
		// dragged.
		soonAvailableView.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@SuppressLint("SwitchIntDef")
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				updateSlotsRecyclerViewBottomSpacing(slideOffset);
			}
		});
	}

	private void initConfirmView() {
		confirmView = requireView().findViewById(R.id.confirm_view);
		confirmView.setSelectedPlayers(selectedPlayers);
		// CANCEL clears the selection, DECREASE moves to the previous key, and any other change
		// moves to the next key.
		confirmView.setOnTimeChangedListener(change -> {
			if (change == ConfirmView.TimeChange.CANCEL) {
				setSelectedSlotKey(null);
			} else if (change == ConfirmView.TimeChange.DECREASE) {
				setSelectedSlotKey(getPreviousSlotKey());
			} else {
				setSelectedSlotKey(getNextSlotKey());
			}
		});
		confirmView.setOnConfirmButtonClickListener(view -> confirmReservation());
		confirmView.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@SuppressLint("SwitchIntDef")
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// Once the sheet is fully expanded the selected key is scrolled back into view
				// above it.
				if (newState == BottomSheetBehavior.STATE_EXPANDED) {
					scrollToSlotKey(selectedSlotKey);
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				updateSlotsRecyclerViewBottomSpacing(slideOffset);
			}
		});
	}

	/**
	 * Posted so the heights are read after pending layout. The padding is the taller of the two
	 * sheets' visible heights at the offset: 300 and 0 give 300.
	 */
	private void updateSlotsRecyclerViewBottomSpacing(float slideOffset) {
		slotsRecyclerView.post(() -> {
			final int soonAvailableHeight = Math.round(soonAvailableView.getVisibleHeight(slideOffset));
			final int confirmHeight = Math.round(confirmView.getVisibleHeight(slideOffset));

			final int bottomSpacing = Math.max(soonAvailableHeight, confirmHeight);
			slotsRecyclerView.setPadding(0, 0, 0, bottomSpacing);
		});
	}

	/**
	 * Shows the loader, then requests either the plain overview (no players) or slots filtered by
	 * the players' external references and guest count. Both paths report to the same listener.
	 */
	private void loadOverview() {
		loadingAnimationView.setVisibility(View.VISIBLE);

		final VolleyFeedLoader.SocieVolleyFeedListener<TennisCourts> feedListener
			= new VolleyFeedLoader.SocieVolleyFeedListener<TennisCourts>() {

			@Override
			public void onResponse(TennisCourts tennisCourts) {
				if (getContext() == null) {
					return;
				}

				TennisCourtsFragment.this.tennisCourts = tennisCourts;

				tennisCourtsAdapter.setTennisCourts(getContext(), tennisCourts);

				// Runs after the adapter has the new data, so positions and layout match the
				// loaded courts.
				scrollToNowTime();
				showSoonAvailableDialog();
				updateReservationMessage();
				updateNoResultsView();
				loadingAnimationView.setVisibility(View.GONE);
			}

			@Override
			public void onRequestFailed(int code, ErrorMessage errorMessage) {
				super.onRequestFailed(code, errorMessage);

				// A failure goes through the success path with null, clearing the grid, showing
				// the generic no-results text and hiding the loader.
				onResponse(null);
			}
		};

		final String accommodationDate = date.toString("YYYY-MM-dd");

		if (selectedPlayers.isEmpty()) {
			final VolleyFeedLoader feedLoader = new VolleyFeedLoader(feedListener, getContext());
			feedLoader.getTennisCourtOverview(accommodationDate, module.get_id());
		} else {
			final VolleyFeedLoader feedLoader = new VolleyFeedLoader(feedListener, getContext());
			feedLoader.getTennisCourtSlots(accommodationDate,
			                               getExternalReferencesString(),
			                               module.get_id(),
			                               TennisCourtsHelper.getGuestAmount(selectedPlayers));
		}
	}

	/**
	 * Scrolls horizontally to the current time, rounded down to the half hour, but only when
	 * position 0 is not found as a laid-out view. At 14:45 the offset is 14.5 hours, 1856 units;
	 * at 14:30 it is 14, since the minute test is strictly greater than 30.
	 */
	private void scrollToNowTime() {
		final RecyclerView.LayoutManager layoutManager = slotsRecyclerView.getLayoutManager();
		if (layoutManager == null) {
			return;
		}

		if (layoutManager.findViewByPosition(0) == null) {
			final LocalTime now = LocalTime.now();
			float offset = now.getHourOfDay();
			if (now.getMinuteOfHour() > 30) {
				offset += HALF;
			}

			final int position = ContextHelper.getDimensionPixelSize(getContext(), offset * WIDTH_PER_HOUR);

			slotsRecyclerView.post(() -> slotsRecyclerView.scrollBy(position, 0));
		}
	}

	@NonNull
	private String getExternalReferencesString() {
		final StringBuilder stringBuilder = new StringBuilder();
		for (AppendedMembership membership : selectedPlayers) {
			if (membership == null || TextUtils.isEmpty(membership.externalReference)) {
				continue;
			}
			if (stringBuilder.length() > 0) {
				stringBuilder.append(",");
			}
			stringBuilder.append(membership.externalReference);
		}
		return stringBuilder.toString();
	}

	/**
	 * Acts only when the response lists soon-available keys; otherwise the sheet's visibility is
	 * left as it was. Picking a key in the sheet goes through setSelectedSlotKey like any other
	 * selection.
	 */
	private void showSoonAvailableDialog() {
		if (getView() != null) {
			if (tennisCourts != null && tennisCourts.soonAvailableSlotKeys != null && !tennisCourts.soonAvailableSlotKeys.isEmpty()) {
				soonAvailableView.setPeekHeight(Math.round(getView().getHeight() / SOON_AVAILABLE_SIZE_DIVIDER));
				soonAvailableView.setSlotKeys(tennisCourts.soonAvailableSlotKeys);
				soonAvailableView.setVisibility(View.VISIBLE);
				soonAvailableView.setOnSelectListener(this::setSelectedSlotKey);

				updateSlotsRecyclerViewBottomSpacing(0);
			}
		}
	}

	/**
	 * Message priority: no players means no message; otherwise the server's reservation message
	 * wins; otherwise a fixed text appears when no slot key is bookable. A shown message is styled
	 * as a red warning.
	 */
	private void updateReservationMessage() {
		final String message;
		if (selectedPlayers.isEmpty()) {
			message = null;

		} else if (tennisCourts != null && !TextUtils.isEmpty(tennisCourts.reservationMessage)) {
			message = tennisCourts.reservationMessage;

		} else if (!hasAvailableSlot()) {
			message = getString(R.string.tennis_court_reservation_no_available_slot);

		} else {
			message = null;
		}

		if (message != null) {
			final int color = getResources().getColor(R.color.white);

			reservationMessageView.setBackgroundResource(R.drawable.btn_primary_red);
			reservationMessageView.setIconText(R.string.fa_warning);
			reservationMessageView.setIconTextColor(color);
			reservationMessageView.setTitleText(message);
			reservationMessageView.setTitleTextColor(color);
			reservationMessageView.setVisibility(View.VISIBLE);

			// Posted so the message's measured height, plus its margins, can become the last
			// item's bottom space. Removing and re-adding the decoration makes RecyclerView apply
			// the new offsets.
			reservationMessageView.post(() -> {
				final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) reservationMessageView.getLayoutParams();

				final int height = reservationMessageView.getHeight() + margins.topMargin + margins.bottomMargin;
				tennisCourtsDividerDecoration.setLastItemBottomSpace(height);
				slotsRecyclerView.removeItemDecoration(tennisCourtsDividerDecoration);
				slotsRecyclerView.addItemDecoration(tennisCourtsDividerDecoration);
			});
		} else {
			reservationMessageView.setVisibility(View.GONE);
			tennisCourtsDividerDecoration.setLastItemBottomSpace(lastItemBottomSpace);
			slotsRecyclerView.removeItemDecoration(tennisCourtsDividerDecoration);
			slotsRecyclerView.addItemDecoration(tennisCourtsDividerDecoration);
		}
	}

	/**
	 * True as soon as any slot key has a non-empty md5slotkey; empty or missing data gives false.
	 */
	private boolean hasAvailableSlot() {
		if (tennisCourts != null && tennisCourts.locations != null) {
			for (TennisCourtLocation location : tennisCourts.locations) {
				if (location != null && location.slots != null) {
					for (TennisCourtSlot slot : location.slots) {
						if (slot != null && slot.slotKeys != null) {
							for (TennisCourtSlotKey slotKey : slot.slotKeys) {
								if (!TextUtils.isEmpty(slotKey.md5slotkey)) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Nullable
	private TennisCourtSlotKey getPreviousSlotKey() {
		if (tennisCourts != null && tennisCourts.locations != null && selectedSlotKey != null) {
			for (TennisCourtLocation location : tennisCourts.locations) {
				if (location != null && location.slots != null) {
					TennisCourtSlotKey previous = null;

					for (TennisCourtSlot slot : location.slots) {
						if (slot != null && slot.slotKeys != null) {
							for (TennisCourtSlotKey slotKey : slot.slotKeys) {
								if (slotKey == null || slotKey.md5slotkey == null) {
									continue;
								}

								if (slotKey.md5slotkey.equalsIgnoreCase(selectedSlotKey.md5slotkey)) {
									return previous;
								}

								previous = slotKey;
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Nullable
	private TennisCourtSlotKey getNextSlotKey() {
		if (tennisCourts != null && tennisCourts.locations != null && selectedSlotKey != null) {
			for (TennisCourtLocation location : tennisCourts.locations) {
				if (location != null && location.slots != null) {
					boolean next = false;

					for (TennisCourtSlot slot : location.slots) {
						if (slot != null && slot.slotKeys != null) {
							for (TennisCourtSlotKey slotKey : slot.slotKeys) {
								if (next) {
									return slotKey;
								}

								if (slotKey == null || slotKey.md5slotkey == null) {
									continue;
								}

								if (slotKey.md5slotkey.equalsIgnoreCase(selectedSlotKey.md5slotkey)) {
									next = true;
								}
							}
						}
					}

					if (next) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Does nothing without a selected key or its begin date. The date sent comes from the key's
	 * begin date, not the fragment's date. Only players with an external reference are sent, and
	 * the whole guest count is attached to the first of them. The confirm sheet is hidden and the
	 * loader shown until OnReservationCreatedListener responds.
	 */
	private void confirmReservation() {
		if (selectedSlotKey == null || selectedSlotKey.beginDate == null) {
			return;
		}

		final String accommodationDate = selectedSlotKey.beginDate.toString("yyyy-MM-dd");
		final List<AllUnitedTennisCourtsReservationPlayerInput> players = new ArrayList<>();
		for (AppendedMembership membership : selectedPlayers) {
			if (membership == null || TextUtils.isEmpty(membership.externalReference)) {
				continue;
			}
			players.add(new AllUnitedTennisCourtsReservationPlayerInput(membership.externalReference));
		}

		if (!players.isEmpty()) {
			players.get(0).guests = TennisCourtsHelper.getGuestAmount(selectedPlayers);
		}

		final AllUnitedTennisCourtsReservationPostInput input
			= new AllUnitedTennisCourtsReservationPostInput(accommodationDate,
			                                                selectedSlotKey.md5slotkey,
			                                                players.toArray(new AllUnitedTennisCourtsReservationPlayerInput[0]));

		final VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnReservationCreatedListener(), getContext());
		feedLoader.postTennisCourtReservation(input);

		confirmView.setVisibility(View.GONE);
		loadingAnimationView.setVisibility(View.VISIBLE);
	}

	private void scrollToSlotKey(@Nullable TennisCourtSlotKey slotKey) {
		// Stops any running fling first so the view positions read below are settled.
		slotsRecyclerView.stopScroll();

		final Integer position = tennisCourtsAdapter.getPosition(slotKey);
		// Returns silently when the adapter has no position for the key or its view is not
		// currently laid out as a SlotView, so a key outside the laid-out area is not scrolled to.
		if (position == null) {
			return;
		}

		final View view = slotsRecyclerView.getLayoutManager().findViewByPosition(position);
		if (!(view instanceof SlotView)) {
			return;
		}

		final Rect slotKeyBounds = ((SlotView)view).getSlotKeyBounds(slotKey);

		final Rect finalBounds = new Rect();

		// The key's bounds inside the slot view are shifted into grid coordinates; right and
		// bottom keep the key's own width and height.
		finalBounds.left = view.getLeft() + slotKeyBounds.left;
		finalBounds.top = view.getTop() + slotKeyBounds.top;
		finalBounds.right = finalBounds.left - slotKeyBounds.left + slotKeyBounds.right;
		finalBounds.bottom = finalBounds.top - slotKeyBounds.top + slotKeyBounds.bottom;

		final int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
		final int diffX = finalBounds.right - slotsRecyclerView.getWidth() + spacing;
		final int topSpace = finalBounds.top - SCROLL_TO_SLOT_MINIMAL_TOP_SPACE;
		// Overflow past the visible bottom, which excludes the bottom padding under the sheets,
		// plus spacing. With height 1000, padding 300, spacing 16 and bottom 800 this is 116, so
		// the grid scrolls down 116; a top of 150 gives topSpace -50, so it scrolls up 50 instead.
		final int diffY = finalBounds.bottom - slotsRecyclerView.getHeight() + slotsRecyclerView.getPaddingBottom() + spacing;

		// Scroll only as far as needed to bring the slot key fully into view
		final int dx = finalBounds.left < 0 ? finalBounds.left : Math.max(diffX, 0);
		final int dy = topSpace >= 0 ? Math.max(diffY, 0) : topSpace;

		slotsRecyclerView.post(() -> slotsRecyclerView.smoothScrollBy(dx, dy));
	}

	/**
	 * True when the key, matched on md5slotkey ignoring case, is one of the keys of the slot
	 * holding the current selection.
	 */
	public boolean isInSelectedSlot(TennisCourtSlotKey slotKey) {
		if (slotKey != null && selectedSlot != null && selectedSlot.slotKeys != null) {
			for (TennisCourtSlotKey key : selectedSlot.slotKeys) {
				if (key != null && key.md5slotkey != null) {
					if (key.md5slotkey.equalsIgnoreCase(slotKey.md5slotkey)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Non-empty locations hide the view. A response with neither begin nor end date shows the
	 * closed text. Everything else, including a null response, shows the generic no-results text.
	 */
	private void updateNoResultsView() {
		if (tennisCourts != null && tennisCourts.locations != null && !tennisCourts.locations.isEmpty()) {
			noResultsView.setVisibility(View.GONE);

		} else if (tennisCourts != null && tennisCourts.beginDate == null && tennisCourts.endDate == null) {
			noResultsView.setModule(module);
			noResultsView.setText(R.string.tennis_court_reservation_accommodation_closed);
			noResultsView.setVisibility(View.VISIBLE);

		} else {
			noResultsView.setModule(module);
			noResultsView.setText(R.string.common_status_no_results);
			noResultsView.setVisibility(View.VISIBLE);
		}
	}

}
