/*
 * Forum counts of threads, posts, members and online users, each a boxed Integer that may be null.
 */
package app.base.data.forum;

public class StatsPayload {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
