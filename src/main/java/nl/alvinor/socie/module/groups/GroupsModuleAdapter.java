/*
 * Adds a "my groups" header row and an optional advertisement row to the moment list kept by
 * GroupsMomentsAdapter for the groups module. getItemCount counts the extra rows, getItemViewType
 * picks each row's kind, and getMomentsPosition turns a list position back into an index into the
 * superclass's moments. setGroups replaces the groups and invites, which are read when the header
 * is bound. The advertisement flag is set once in the constructor from the GROUPS module.
 */
package nl.alvinor.socie.module.groups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.sharemoment.WidgetShareMoment;
import nl.alvinor.socie.widget.AdvertisementWidget;

public class GroupsModuleAdapter extends GroupsMomentsAdapter {

  private static final int MY_GROUPS_VIEW_TYPE = 11;
  private static final int ADVERTISEMENT_VIEW_TYPE = 12;
  /**
   * List position of the advertisement row, counting the header row when groups exist.
   */
  private static final int ADVERTISEMENT_POSITION = 4;

  /**
   * Set once in the constructor; if there is no GROUPS module it stays false and no advertisement
   * row is counted.
   */
  private boolean hasAdvertisement;

  private final Collection<AppendedGroup> groups = new ArrayList<>();
  private final Collection<AppendedGroup> myInvites = new ArrayList<>();

  public GroupsModuleAdapter() {
    Module module = DataController.getInstance().getModuleByType("GROUPS");
    if (module != null) {
      hasAdvertisement = AdvertisementHelper.hasAdvertisement(module.get_id());
    }
  }

  /**
   * Copies both collections into the adapter's own lists, so later changes to the caller's
   * collections don't reach the header; only row 0 is refreshed.
   */
  public void setGroups(Collection<AppendedGroup> newGroups, Collection<AppendedGroup> newMyInvites) {
    this.groups.clear();
    this.groups.addAll(newGroups);

    this.myInvites.clear();
    this.myInvites.addAll(newMyInvites);

    notifyItemChanged(0);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    if (viewType == MY_GROUPS_VIEW_TYPE) {
      MyGroupsView view = new MyGroupsView(parent.getContext());
      holder = new MyGroupsViewHolder(view);
    }
    else if (viewType == ADVERTISEMENT_VIEW_TYPE) {
      int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);

      AdvertisementWidget view = new AdvertisementWidget(parent.getContext());
      view.setBackground(new ColorDrawable(Color.WHITE));
      view.setPadding(padding, padding, padding, padding);
      // The advertisement is loaded when the holder is created, which is why onBindViewHolder has
      // nothing to bind for it.
      Module module = DataController.getInstance().getModuleByType("GROUPS");
      if (module != null) {
        AdvertisementHelper.initAdvertisement(parent.getContext(), view, module.get_id());
      }
      holder = new AdvertisementWidgetViewHolder(view);
    }
    else if (viewType == MOMENT_VIEW_TYPE) {
      WidgetShareMoment view = new WidgetShareMoment(parent.getContext());
      holder = new TimelineMomentViewHolder(view);
    }
    else {
      holder = super.onCreateViewHolder(parent, viewType);
    }

    // Each holder, including those from the superclass, is made full width and as tall as its
    // content.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    holder.itemView.setLayoutParams(params);
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Advertisement holders and any other holder kinds fall through without binding.
    if (holder instanceof MyGroupsViewHolder) {
      MyGroupsViewHolder myGroupsViewHolder = (MyGroupsViewHolder) holder;
      myGroupsViewHolder.view.setGroups(groups);
      myGroupsViewHolder.view.setMyInvites(myInvites);
    }
    else if (holder instanceof TimelineMomentViewHolder) {
      // Shifts the position past the header and advertisement rows before looking up the moment.
      Moment moment = getMoment(getMomentsPosition(position));
      TimelineMomentViewHolder momentViewHolder = (TimelineMomentViewHolder) holder;
      momentViewHolder.view.updateContents(moment);
    }
  }

  @Override
  public int getItemCount() {
    // Example: three moments plus groups give 3 + 1 = 4, and since 4 reaches
    // ADVERTISEMENT_POSITION an advertisement adds a fifth row, the last one; with fewer rows no
    // advertisement is counted.
    int count = super.getItemCount();
    if (!groups.isEmpty()) {
      count++;
    }

    if (hasAdvertisement && count >= ADVERTISEMENT_POSITION) {
      count++;
    }

    return count;
  }

  @Override
  public int getItemViewType(int position) {
    // The header is checked first, so with groups present row 0 is never the advertisement.
    if (!groups.isEmpty() && position == 0) {
      return MY_GROUPS_VIEW_TYPE;
    }
    else if (hasAdvertisement && position == ADVERTISEMENT_POSITION) {
      return ADVERTISEMENT_VIEW_TYPE;
    }

    return super.getItemViewType(getMomentsPosition(position));
  }

  /**
   * Example with groups and an advertisement: position 3 maps to moment 2, position 4 is the
   * advertisement, and position 5 maps to moment 3 because both extra rows lie before it.
   */
  private int getMomentsPosition(int position) {
    int momentPosition = position;
    if (!groups.isEmpty()) {
      momentPosition--;
    }

    if (hasAdvertisement && position > ADVERTISEMENT_POSITION) {
      momentPosition--;
    }

    return momentPosition;
  }

  private static final class MyGroupsViewHolder extends RecyclerView.ViewHolder {

    private final MyGroupsView view;

    private MyGroupsViewHolder(MyGroupsView view) {
      super(view);
      this.view = view;
    }
  }

  private static final class TimelineMomentViewHolder extends RecyclerView.ViewHolder {

    private final WidgetShareMoment view;

    private TimelineMomentViewHolder(WidgetShareMoment view) {
      super(view);
      this.view = view;
    }
  }

  private static final class AdvertisementWidgetViewHolder extends RecyclerView.ViewHolder {

    private AdvertisementWidgetViewHolder(AdvertisementWidget view) {
      super(view);
    }
  }
}
