package app.forum.model;

import java.util.List;

public class ConversationPage {
	public int total;
	public List<ForumConversation> conversations;
}
