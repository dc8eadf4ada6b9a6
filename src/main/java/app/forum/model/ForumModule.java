package app.forum.model;

import java.util.Map;

/**
 * A forum module's state: the server's config (null until loaded) and the signed-in account
 * (null when signed out).
 */
public class ForumModule {
	public final long moduleId;
	public Map<String, Object> forumInfo;
	public ForumAccount account;

	public ForumModule(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return account != null;
	}

	public boolean isSignUpEnabled() {
		return isEnabled("sign_up");
	}

	public boolean isMessageEnabled() {
		return isEnabled("pm");
	}

	public boolean isConversationEnabled() {
		return isEnabled("conversation");
	}

	public boolean isPeopleEnabled() {
		return isEnabled("people");
	}

	public boolean isStatisticsEnabled() {
		return isEnabled("statistics");
	}

	public boolean isGuestSearchAllowed() {
		return isEnabled("guest_search");
	}

	private boolean isEnabled(String key) {
		return forumInfo != null && Boolean.TRUE.equals(forumInfo.get(key));
	}
}
