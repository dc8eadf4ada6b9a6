/*
 * Keeps one ForumModule per module id, created on first request and reused afterwards. Every
 * server request goes through the private call method, which finds the module's address each time
 * and builds a new client for it. A single token pair is shared by all modules: setAccessToken
 * must run before loadAccount, getConversations or signOut send it, and resetSession clears it.
 * Page and stats requests report failure through TaskResult.errorMessage instead of throwing,
 * while loadForumInfo and loadAccount let XmlRpcException reach the caller.
 */
package com.appyet.manager;

import com.appyet.context.ApplicationContext;
import com.appyet.metadata.MetadataModule;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.base.data.forum.StatsPayload;
import app.forum.model.ConversationPage;
import app.forum.model.ForumAccount;
import app.forum.model.ForumConversation;
import app.forum.model.ForumModule;
import app.task.TaskResults.TaskResult;
import app.util.ErrorLogger;

// Talks XML-RPC to each forum module's server, at the module's Link; the system property
// "forum.url", where set, points every forum at another address. One signed-in session (a token
// pair) at a time.
public class ForumManager {
    /**
     * call uses its metadataHelper to look up the module's Link for every request.
     */
    public final ApplicationContext appContext;
    /**
     * Filled lazily by getForumModule. Only that synchronized method touches the map, so
     * concurrent callers get the same instance for an id.
     */
    private final Map<Long, ForumModule> forumModules = new HashMap<Long, ForumModule>();
    /**
     * A null token means signed out; hasAccessToken checks only this half of the pair.
     */
    private String accessToken;
    private String accessTokenSecret;

    public ForumManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public synchronized ForumModule getForumModule(long moduleId) {
        ForumModule module = forumModules.get(moduleId);
        if (module == null) {
            module = new ForumModule(moduleId);
            forumModules.put(moduleId, module);
        }
        return module;
    }

    @SuppressWarnings("unchecked")
    public void loadForumInfo(long moduleId) throws XmlRpcException {
        // Replaces forumInfo with the raw get_config struct. A failed call throws before the
        // assignment, so the old value stays.
        getForumModule(moduleId).forumInfo = (Map<String, Object>) call(moduleId, "get_config");
    }

    public boolean hasAccessToken() {
        return accessToken != null;
    }

    public void setAccessToken(String accessToken, String accessTokenSecret) {
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }

    // Loads the account of the session's token; without a token the module stays signed out.
    @SuppressWarnings("unchecked")
    public void loadAccount(long moduleId) throws XmlRpcException {
        if (!hasAccessToken()) return;
        // String.valueOf below turns a missing user_id into the string "null".
        Map<String, Object> result = (Map<String, Object>) call(moduleId, "get_account", accessToken, accessTokenSecret);
        ForumAccount account = new ForumAccount();
        account.userId = String.valueOf(result.get("user_id"));
        // The username arrives as raw bytes and is decoded as UTF-8.
        account.userName = new String((byte[]) result.get("username"), StandardCharsets.UTF_8);
        account.avatarUrl = (String) result.get("icon_url");
        // The account is stored only after every field is read, so a call that throws leaves the
        // previous account in place.
        getForumModule(moduleId).account = account;
    }

    // Ends the session on the server; false when the server did not confirm it.
    public boolean signOut(long moduleId) {
        try {
            // Any reply other than Boolean.TRUE, including null, counts as not confirmed. The
            // stored token pair is not cleared here; resetSession does that.
            return Boolean.TRUE.equals(call(moduleId, "logout_user", accessToken, accessTokenSecret));
        } catch (XmlRpcException ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public void resetSession() {
        // Clears both halves, so hasAccessToken returns false and loadAccount returns without a
        // request.
        setAccessToken(null, null);
    }

    // Page n of size s is the server's conversations n*s to n*s+s-1.
    @SuppressWarnings("unchecked")
    public TaskResult<ConversationPage> getConversations(long moduleId, int page, int size) {
        TaskResult<ConversationPage> result = new TaskResult<ConversationPage>();
        try {
            // The page index is zero-based. For example, page 2 with size 20 asks for
            // conversations 40 to 59.
            Map<String, Object> box = (Map<String, Object>) call(moduleId, "get_conversations",
                    accessToken, accessTokenSecret, page * size, page * size + size - 1);
            ConversationPage data = new ConversationPage();
            data.conversations = new ArrayList<ForumConversation>();
            // The server's "list" must be an array of structs; each struct becomes one
            // ForumConversation in server order.
            for (Object item : (Object[]) box.get("list")) {
                Map<String, Object> map = (Map<String, Object>) item;
                ForumConversation conversation = new ForumConversation();
                conversation.id = (String) map.get("conv_id");
                conversation.title = (String) map.get("conv_title");
                conversation.author = (String) map.get("author_id");
                conversation.date = (Date) map.get("last_conv_time");
                conversation.attributes = (HashMap<String, Object>) map.get("participants");
                data.conversations.add(conversation);
            }
            result.data = data;
            // success is set only after the whole page is parsed. An XmlRpcException leaves data
            // null and stores the message; other exceptions, such as a failed cast, propagate.
            result.success = true;
        } catch (XmlRpcException ex) {
            result.errorMessage = ex.getMessage();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public TaskResult<StatsPayload> getForumStats(long moduleId) {
        TaskResult<StatsPayload> result = new TaskResult<StatsPayload>();
        try {
            // Sends no token, so board statistics are requested the same way whether signed in or
            // not.
            Map<String, Object> stat = (Map<String, Object>) call(moduleId, "get_board_stat");
            StatsPayload data = new StatsPayload();
            data.totalThreads = (Integer) stat.get("total_threads");
            data.totalPosts = (Integer) stat.get("total_posts");
            data.totalMembers = (Integer) stat.get("total_members");
            data.activeMembers = (Integer) stat.get("active_members");
            data.totalOnline = (Integer) stat.get("total_online");
            data.guestOnline = (Integer) stat.get("guest_online");
            result.data = data;
            result.success = true;
        } catch (XmlRpcException ex) {
            result.errorMessage = ex.getMessage();
        }
        return result;
    }

    private Object call(long moduleId, String method, Object... params) throws XmlRpcException {
        MetadataModule module = appContext.metadataHelper.findModuleById(moduleId);
        // An unknown module id gives a null link. Only the forum.url property can then supply an
        // address.
        String link = module == null ? null : module.Link;
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            // System.getProperty returns link when forum.url is unset. A malformed address is
            // rethrown as XmlRpcException, so callers deal with one exception type.
            config.setServerURL(new URL(System.getProperty("forum.url", link)));
        } catch (MalformedURLException ex) {
            throw new XmlRpcException(ex.getMessage(), ex);
        }
        // A new client and config are built for each request, so nothing carries over between
        // calls except the token arguments.
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        return client.execute(method, params);
    }
}
