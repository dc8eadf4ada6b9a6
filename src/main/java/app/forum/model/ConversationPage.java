/*
 * One page of forum conversations, held as a bare list.
 */
package app.forum.model;

import java.util.List;

public class ConversationPage {
	public List<ForumConversation> conversations;
}
