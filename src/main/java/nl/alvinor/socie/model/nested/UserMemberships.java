/*
 * Bundles a list of memberships, a community summary and customization data, each shaped by a
 * public static nested class whose public fields are read directly.
 */
package nl.alvinor.socie.model.nested;

import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.AppendedMembership;

public class UserMemberships {
	public List<MembershipsAvailableMembership>  memberships;
	public MembershipsAvailableCommunity         community;
	public MembershipsAvailableCustomization     customization;

	public static class MembershipsAvailableCommunity {
		public String  _id;
		public String  name;
		public boolean isGuestAllowed;
	}

	public static class MembershipsAvailableMembership {
		public AppendedMembership  appendedMembership;
		/**
		 * isGuest is a primitive, so it reads false unless set, as does the community's
		 * isGuestAllowed.
		 */
		public boolean             isGuest;
		public String              emailAddress;
	}

	public static class MembershipsAvailableCustomization {
		/**
		 * Images are keyed twice, each outer key giving its own string-to-string map; colors use a
		 * single key level.
		 */
		public Map<String, Map<String, String>> images;
		public Map<String, String>              colors;
	}
}
