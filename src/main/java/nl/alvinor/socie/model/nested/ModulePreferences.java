/*
 * Holds a module's preference values as a flat mix of private fields with accessors and public
 * fields that are read and written directly. Accessors only store and return values, with two
 * exceptions: getDaysVisible turns a missing value into 0, and setMembershipEditable unboxes its
 * Boolean argument. Boolean fields are false and boxed numbers and strings null until set, so
 * callers must handle null charge amounts. Module.getPreferences creates an empty instance on
 * demand, and an instance made that way starts with exactly these defaults.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

public class ModulePreferences implements Serializable {
	/**
	 * Fixed Java serialization version id; changing it makes instances serialized under the old id
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -165744970728259630L;
	private String   orderBy;
	private String   url;
	private boolean  openUrlExternal;
	private boolean  hideUrlExternal;
	/**
	 * Charge amounts are boxed, so null means unset; unlike daysVisible, their getters return null
	 * as is, and unboxing that null throws NullPointerException.
	 */
	private Integer  chargeMinimal;
	/**
	 * Public with no accessor, next to the private chargeMinimal, which has one; the two are
	 * stored separately, and chargeMaximumMollie sits beside chargeMaximum the same way.
	 */
	public  Integer  chargeMinimalMollie;
	private Integer  chargeMaximum;
	public  Integer  chargeMaximumMollie;
	private Integer  chargeDefault;
	/**
	 * Read through getDaysVisible, which maps null to 0, so code never sees null from it.
	 */
	private Integer  daysVisible;
	private boolean  isMembershipEditable;
	private boolean  isMembershipEditableBySuperior;
	private boolean  isPublishDateHidden;
	/**
	 * Public fields like this one, through subLabel, have no accessors and are assigned directly.
	 */
	public  boolean  hideHiddenProfiles;
	public  boolean  showChurchState;
	private String   birthDate;
	private String   visibleStatus;
	private String   phone;
	private String   firstWeekDay;
	private boolean  canComment;
	public  String   circlesName;
	public  String   membersName;
	public  String   districtsName;
	public  String   groupsName;
	public  boolean  isCirclesHidden;
	public  boolean  isDistrictsHidden;
	public  boolean  isMembersHidden;
	public  boolean  isGroupsHidden;
	public  boolean  canAddGroups;
	public  String   groupBy;
	private boolean  canAddIban;
	public  boolean  showMembersOnSearch;
	private boolean  hideShortCourtNames;
	public  boolean  isWidgetCourtStatusHidden;
	public  boolean  isWidgetTennisBuddyHidden;
	private boolean  hideMembershipAvatars;
	private boolean  showAge;
	public  String   subLabel;
	private boolean  reservationDetailsVisible;
	private String   reservationConfirmTitle;
	private String   reservationConfirmContent;

	public boolean isMembershipEditable() {
		return this.isMembershipEditable;
	}

	/**
	 * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
	 * NullPointerException instead of storing false.
	 */
	public void setMembershipEditable(Boolean isMembershipEditable) {
		this.isMembershipEditable = isMembershipEditable;
	}

	public boolean isMembershipEditableBySuperior() {
		return this.isMembershipEditableBySuperior;
	}

	public void setMembershipEditableBySuperior(boolean isMembershipEditableBySuperior) {
		this.isMembershipEditableBySuperior = isMembershipEditableBySuperior;
	}

	public String getOrderBy() {
		return this.orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBirthDate() {
		return this.birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getVisibleStatus() {
		return this.visibleStatus;
	}

	public void setVisibleStatus(String visibleStatus) {
		this.visibleStatus = visibleStatus;
	}

	public String getFirstWeekDay() {
		return this.firstWeekDay;
	}

	public void setFirstWeekDay(String firstWeekDay) {
		this.firstWeekDay = firstWeekDay;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The getter has no is or get prefix; openUrlExternal, hideUrlExternal and showAge follow the
	 * same pattern.
	 */
	public boolean canComment() {
		return this.canComment;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public boolean canAddIban() {
		return this.canAddIban;
	}

	public void setCanAddIban(boolean canAddIban) {
		this.canAddIban = canAddIban;
	}

	public boolean hideMembershipAvatars() {
		return this.hideMembershipAvatars;
	}

	/**
	 * Setter that reuses the getter's name: called with an argument it stores the flag, and called
	 * without one it reads it.
	 */
	public void hideMembershipAvatars(boolean hideMembershipAvatars) {
		this.hideMembershipAvatars = hideMembershipAvatars;
	}

	public boolean hideShortCourtNames() {
		return this.hideShortCourtNames;
	}

	/**
	 * Same name-sharing setter as hideMembershipAvatars: the one-argument form writes, the
	 * no-argument form reads.
	 */
	public void hideShortCourtNames(boolean hideShortCourtNames) {
		this.hideShortCourtNames = hideShortCourtNames;
	}

	public boolean isReservationDetailsVisible() {
		return this.reservationDetailsVisible;
	}

	public void setReservationDetailsVisible(boolean reservationDetailsVisible) {
		this.reservationDetailsVisible = reservationDetailsVisible;
	}

	public Integer getChargeMinimal() {
		return this.chargeMinimal;
	}

	public void setChargeMinimal(Integer chargeMinimal) {
		this.chargeMinimal = chargeMinimal;
	}

	public Integer getChargeMaximum() {
		return this.chargeMaximum;
	}

	public void setChargeMaximum(Integer chargeMaximum) {
		this.chargeMaximum = chargeMaximum;
	}

	public Integer getChargeDefault() {
		return this.chargeDefault;
	}

	public void setChargeDefault(Integer chargeDefault) {
		this.chargeDefault = chargeDefault;
	}

	/**
	 * Maps unset to 0: a fresh instance gives 0, after setDaysVisible(14) it gives 14, and after
	 * setDaysVisible(null) it gives 0 again.
	 */
	public Integer getDaysVisible() {
		return this.daysVisible == null ? 0 : this.daysVisible;
	}

	/**
	 * Stores null as given; only the getter turns it into 0.
	 */
	public void setDaysVisible(Integer daysVisible) {
		this.daysVisible = daysVisible;
	}

	public boolean openUrlExternal() {
		return this.openUrlExternal;
	}

	public void setOpenUrlExternal(boolean openUrlExternal) {
		this.openUrlExternal = openUrlExternal;
	}

	public boolean hideUrlExternal() {
		return this.hideUrlExternal;
	}

	public void setHideUrlExternal(boolean hideUrlExternal) {
		this.hideUrlExternal = hideUrlExternal;
	}

	public boolean showAge() {
		return this.showAge;
	}

	public void setShowAge(boolean showAge) {
		this.showAge = showAge;
	}

	public boolean isPublishDateHidden() {
		return this.isPublishDateHidden;
	}

	public void setPublishDateHidden(boolean isPublishDateHidden) {
		this.isPublishDateHidden = isPublishDateHidden;
	}

	public String getReservationConfirmTitle() {
		return this.reservationConfirmTitle;
	}

	public void setReservationConfirmTitle(String reservationConfirmTitle) {
		this.reservationConfirmTitle = reservationConfirmTitle;
	}

	public String getReservationConfirmContent() {
		return this.reservationConfirmContent;
	}

	public void setReservationConfirmContent(String reservationConfirmContent) {
		this.reservationConfirmContent = reservationConfirmContent;
	}
}
