package app.forum.model;

import java.util.Date;
import java.util.HashMap;

/**
 * A conversation of the box. attributes holds the participants, keyed by user id, each a map of
 * username (bytes) and icon_url.
 */
public class ForumConversation {
	public String id;
	public String title;
	public String author;
	public Date date;
	public HashMap<String, Object> attributes;
}
