/*
 * A forum user's id, name and avatar URL, all as plain strings.
 */
package app.forum.model;

public class ForumAccount {
	public String userId;
	public String userName;
	public String avatarUrl;
}
