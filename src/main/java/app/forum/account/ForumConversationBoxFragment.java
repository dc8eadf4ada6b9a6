/*
 * Shows a paged list of forum conversations for one module, fetched through
 * appContext.forumManager and drawn with dark or light row layouts and colors. onActivityCreated
 * reads the module id and sets up the list: a spacer header the height of the action bar, a
 * loading footer, and click and scroll listeners. It then either starts the first load or
 * reattaches the adapter from a load that has already finished. LoadConversationsTask asks for
 * page pageIndex+1. When that succeeds it advances pageIndex, creates the adapter or adds to it,
 * and removes the footer once a short page arrives. Refresh, a result from the new-conversation
 * screen and scrolling to the end all share pageIndex, hasMore, loadTask and the adapter.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.common.AsyncTaskBase;
import app.common.IconTinter;
import app.forum.model.ConversationPage;
import app.forum.model.ForumConversation;
import app.forum.model.ForumModule;
import app.task.TaskResults.TaskResult;
import app.util.ColorUtils;
import app.util.DateFormatUtils;
import app.util.DimensionUtils;
import app.util.ErrorLogger;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.victers.channel.videos.offline.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {

	/**
	 * Holds the host activity, cast in onAttach. It is told the module id and conversation id when
	 * a row is tapped.
	 */
	OnConversationSelectedListener listener;
	ApplicationContext appContext;
    TextView emptyView;
    ListView listView;
	long moduleId;
	ForumModule forumModule;
	/**
	 * Index of the last page that loaded successfully, with -1 meaning none, so the next request
	 * is for pageIndex+1. For example, after two good loads it is 1 and the next request is for
	 * page 2.
	 */
	int pageIndex = -1;
	/**
	 * Number of rows requested per page. A page that comes back shorter than this ends paging: if
	 * 20 are requested and 13 arrive, hasMore becomes false.
	 */
	int pageSize = 20;
	/**
	 * Gates both the scroll-triggered load and the footer. It is cleared by a short page and set
	 * back to true by refresh or by a new-conversation result.
	 */
	boolean hasMore = true;
	/**
	 * The scroll listener checks this before it starts a load, and a successful page clears it.
	 */
	boolean loading = false;
	/**
	 * The loading row. It is added in onActivityCreated while more pages are expected and removed
	 * once hasMore is false.
	 */
	View footerView;

	/**
	 * The current or most recent load. Scrolling starts a new load only after this one is
	 * FINISHED. Refresh also allows a new load when this is null.
	 */
	LoadConversationsTask loadTask;
	/**
	 * Created from the first successful page; later pages are added to it.
	 */
	private ConversationAdapter adapter;
	
	/**
	 * Get the Action Bar height in pixels
	 * 
	 * @return Height in pixels
	 */
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		TypedArray actionBarSize = getActivity().obtainStyledAttributes(
				tv.data, new int[] { androidx.appcompat.R.attr.actionBarSize });
		// getDimensionPixelSize returns -1 when the attribute has no value. The TypedArray must be
		// recycled once it has been read.
		int height = actionBarSize.getDimensionPixelSize(0, -1);
		actionBarSize.recycle();

		return height;
	}
	
	/**
	 * Fades the progress bar out. The listener then sets it to GONE, so the bar stays hidden once
	 * the animation ends. It returns early when the view is gone, for example when a load finishes
	 * after the view was destroyed.
	 */
	private void fadeOutProgress() {
		try {
			if (getView() == null)
				return;
			final ProgressBar progressBar = (ProgressBar) getView()
					.findViewById(R.id.progress);
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_out_fast);
			fadeOut.setAnimationListener(new ProgressFadeOutListener(
					progressBar));
			progressBar.startAnimation(fadeOut);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	/**
	 * The host activity must implement this; onAttach enforces it.
	 */
	public interface OnConversationSelectedListener {
		public void onConversationSelected(Long moduleId, String id);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnConversationSelectedListener");
		}
	}
	
	/**
	 * Loads one page. onPreExecute hides the empty view and shows progress, and onPostExecute
	 * applies the result to the list or shows an error.
	 */
	class LoadConversationsTask extends AsyncTaskBase<Void, Void, TaskResult<ConversationPage>> {
		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			showProgress();		
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public TaskResult<ConversationPage> doInBackground(Void... params) {
			try {
				// Reads the outer pageIndex without changing it. The field moves forward only
				// after a successful result, so a failed load asks for the same page again.
				int pageIndex = ForumConversationBoxFragment.this.pageIndex + 1;
				return appContext.forumManager.getConversations(moduleId, pageIndex, pageSize);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// A null result is handled in onPostExecute as a failure that shows the standard
				// error message.
				return null;
			}
		}

		@Override
		public void onPostExecute(TaskResult<ConversationPage> result) {
			// The fragment may have been detached during the load, and then views and getString
			// can no longer be used.
			if (!isAdded())
				return;
			if (result != null && result.success
					&& result.data != null && result.data.conversations != null) {
				if (result.data.conversations.size() >= 0) {
					ForumConversationBoxFragment.this.pageIndex++;
	    			// The adapter holds the first page's list and picks the dark or light card
	    			// layout for its rows. getView inflates rows from that card layout.
	    			if (adapter == null) {
	    				// initialize general adapter
						if (appContext.themeManager.isDarkTheme()) {
			    			adapter = new ConversationAdapter(
			    					appContext,
			    					R.layout.forum_conversation_box,
			    					result.data.conversations,
			    					R.layout.forum_conversation_box_card_dark);
						}
						else {
			    			adapter = new ConversationAdapter(
			    					appContext,
			    					R.layout.forum_conversation_box,
			    					result.data.conversations,
			    					R.layout.forum_conversation_box_card_light);
						}
						
		    			listView.setAdapter(adapter);
	    			} else {
	    				adapter.addAll(result.data.conversations);
	    				// special case when the general adapter has been reset
	    				if (listView.getAdapter() == null) {
	    					listView.setAdapter(adapter);
	    				}
	    			}
	    			// A page shorter than pageSize means there are no more pages, for example 7
	    			// rows when 20 were requested.
	    			if (result.data.conversations.size() < pageSize) {
	    				hasMore = false;
	    			}
		    		if (!hasMore) {
		    			listView.removeFooterView(footerView);
		    		}
	    			// Shows the empty text when nothing has loaded so far, and the list otherwise.
	    			if (adapter == null || adapter.getCount() == 0) {
	    				listView.setVisibility(View.GONE);
	    				emptyView.setVisibility(View.VISIBLE);    				
	    			} else {
	    				listView.setVisibility(View.VISIBLE);
	    				emptyView.setVisibility(View.GONE);		    				
	    			}
	    			
					// pageIndex is 0 only right after the first page loads, either at start or
					// after a reset to -1.
					if (ForumConversationBoxFragment.this.pageIndex == 0) {
						// only scroll to top if it's the first page
						listView.setSelectionAfterHeaderView();
					}
	    			loading = false;
	    			fadeOutProgress();
		    	}
			} else {
				// Failure path: pageIndex and hasMore stay the same, the list is hidden, and a
				// toast shows the server's message, or the standard message when the server's is
				// empty.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				String message;
				if (result != null && result.errorMessage != null
						&& result.errorMessage.length() > 0) {
					message = result.errorMessage;
				} else {
					message = getString(R.string.standard_error_message);
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
			}
			fadeOutProgress();
		}
		
	}

	/**
	 * Binds conversation rows from the list passed to it, reading that list by position in
	 * getView.
	 */
	private class ConversationAdapter extends ArrayAdapter<ForumConversation> {
		
		protected ApplicationContext appContext;
		protected LayoutInflater inflater;
		protected List<ForumConversation> conversations;
		protected int layoutResId;

		public ConversationAdapter(Context context, int textViewResourceId,
				List<ForumConversation> conversations, int layoutResId) {
			super(context, textViewResourceId, conversations);
			appContext = (ApplicationContext) context.getApplicationContext();
			this.conversations = conversations;
			this.layoutResId = layoutResId;
			inflater = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ConversationViewHolder holder;
				// Child views are looked up once for each inflated row and kept in its tag, so a
				// recycled row reuses them.
				if (convertView == null) {
					convertView = inflater
							.inflate(layoutResId, null, false);
					holder = new ConversationViewHolder();
					holder.authorView = (TextView) convertView
							.findViewById(R.id.conversationauthor);
					holder.timeView = (TextView) convertView
							.findViewById(R.id.conversationtime);
					holder.titleView = (TextView) convertView
							.findViewById(R.id.conversationtitle);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.shortcontent);
					holder.avatarView = (SimpleDraweeView) convertView
							.findViewById(R.id.usericon);
					convertView.setTag(holder);
				} else {
					holder = (ConversationViewHolder) convertView.getTag();
				}

				ForumConversation conversation = conversations
						.get(position);

				String iconUrl = null;
				String userName = null;
				// attributes maps an author name to a map that may contain icon_url and username.
				if (conversation.attributes != null) {
					if (conversation.attributes.containsKey(conversation.author)) {
						HashMap<String, Object> attr = (HashMap<String, Object>) conversation.attributes.get(conversation.author);
						if (attr.containsKey("icon_url")) {
							iconUrl = (String) attr.get("icon_url");
						}
						if (attr.containsKey("username")) {
							// username is stored as bytes. new String(byte[]) decodes them with
							// the platform default charset.
							userName = new String((byte[]) attr.get("username"));
						}
					}
				}

				// Without an icon URL the default avatar is set, so a reused row drops the last
				// conversation's avatar.
				if (iconUrl != null && iconUrl.length() > 0) {
					Uri uri = Uri.parse(iconUrl);

			        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
			                .setAutoPlayAnimations(true)
							.setOldController(holder.avatarView.getController()).build();
		        	holder.avatarView.setController(controller);
				}
				else {
					if (appContext.themeManager.isDarkTheme()) {
						holder.avatarView.setImageResource(R.drawable.default_avatar_dark);						
					}
					else {
						holder.avatarView.setImageResource(R.drawable.default_avatar_light);													
					}
				}

				// Falls back to the raw author field when no username was found.
				String author = userName == null ? conversation.author : userName;
				holder.authorView.setText(author);
				
				if (conversation.date != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					Date today = new Date();
					// Same-day conversations show only the time, older ones the date, both in the
					// device's default time zone.
					if (DateFormatUtils.isSameDay(conversation.date, today)) {
						String time = DateFormatUtils.formatTime(appContext,
								conversation.date, TimeZone.getDefault());
						holder.timeView.setText(time);
					} else {
						String time = DateFormatUtils.formatDate(appContext,
								conversation.date, TimeZone.getDefault());
						holder.timeView.setText(time);
					}				
				}
				else {
					// With no date the view stays visible but empty, so a recycled row does not
					// keep an older row's time.
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}	
				
				if (appContext.themeManager.isDarkTheme()) {				
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
				}
				else {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
				}
				
				// A null or empty title hides the title view.
				if (conversation.title != null && conversation.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(conversation.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				// Any exception is logged, and the row is returned as far as it was filled in.
				ErrorLogger.log(ex);
			}

			return convertView;
		}

	}

	private class ProgressFadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressFadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
	
	/**
	 * Caches a row's child views, stored as the tag of the row view.
	 */
	class ConversationViewHolder {
		TextView authorView;
		TextView timeView;
		TextView titleView;
		TextView contentView;
		SimpleDraweeView avatarView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Not null here, because onCreateView returns an inflated layout.
		View view = getView();
		try {
	    	ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
	    	actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			
	    	// Get ModuleId
	    	moduleId = getArguments().getLong("ARG_MODULE_ID");
			forumModule = appContext.forumManager.getForumModule(moduleId);
			
			emptyView = (TextView) view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);

			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources()
						.getColor(R.color.main_text_dark));				
			} else {
				emptyView.setTextColor(getResources()
						.getColor(R.color.main_text_light));		
			}

			listView = (ListView) view.findViewById(R.id.list);
			listView.setVisibility(View.GONE);
			
			// Add header view space for action bar
			View headerView = new View(getActivity());
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight()
					+ DimensionUtils.dpToPx(appContext, 2.0F)));
			headerView.setMinimumHeight(getActionBarHeight());
			headerView.setClickable(true);
			
			// Header and footer are added before setAdapter, because older platform versions do
			// not allow adding them afterwards.
			listView.addHeaderView(headerView);			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					openConversation(position);
				}
			});			
			
	    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires when the last visible item is the last item. For example, with the
					// header, 20 rows and the footer (22 items), first 16 plus 6 visible equals
					// 22, which starts the next page.
					if (hasMore && visibleItemCount > 0 && totalItemCount > 0
							&& (firstVisibleItem + visibleItemCount == totalItemCount)
							&& !loading) {
						// Waits for the previous task to finish, so scroll events during a load do
						// not start duplicate loads.
						if (loadTask != null && loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
							loadTask = new LoadConversationsTask();
							loadTask.execute();
						}
					}					
				}
	    		
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}
			});

			// hasMore stays false on a retained instance after the last page, so no footer is
			// added then.
			if (hasMore) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
	    		listView.addFooterView(footerView, null, false);
			}
			
			// A non-null task means this instance outlived its old view. In that case the adapter
			// is reattached instead of reloading. A task still running fills the list itself when
			// it finishes.
			if (loadTask != null) {
				if (loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
			    			listView.setAdapter(adapter);
			    			listView.setVisibility(View.VISIBLE);
			    			emptyView.setVisibility(View.GONE);
						}
						else {
			    			listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
			    			emptyView.setVisibility(View.VISIBLE);
						}
					}
					else {
		    			listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
		    			emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// First start: request page 0.
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}
			
		} catch (Exception ex) {
			ErrorLogger.log(ex);			
		}
	}
	
	/**
	 * The header takes position 0, so tapping list position 1 opens adapter item 0.
	 */
	private void openConversation(int position) {
		// Positions include the header view
		ForumConversation conversation = adapter.getItem(position - 1);
		// The conversation is stored in the shared forumState before the listener is called, so
		// the receiver can read it.
		appContext.forumState.selectedConversation = conversation;
		listener.onConversationSelected(moduleId, conversation.id);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 matches the new-conversation launch in onOptionsItemSelected. A result
		// code of 1 clears the list and reloads it from page 0.
		if (requestCode == 8 && resultCode == 1) {
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();	
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			
			// With -1 the next task asks for page 0, and onPostExecute scrolls back to the top.
			pageIndex = -1;
			hasMore = true;
			loadTask = new LoadConversationsTask();
			loadTask.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for the options-menu callbacks below to reach this fragment.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);
		
	    try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);   
			MenuItem newConversationItem = menu.findItem(R.id.menu_new_conversation);   

			// Icons are tinted white when the action bar color is dark (its contrast color is
			// white). Light colors get grey600.
			if (ColorUtils.contrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.refresh);    	        
				IconTinter.tint(appContext, refreshItem, R.color.white);
				newConversationItem.setIcon(R.drawable.pencil_outline);    	        
				IconTinter.tint(appContext, newConversationItem, R.color.white);
			}
			else {
				refreshItem.setIcon(R.drawable.refresh);    	        
				IconTinter.tint(appContext, refreshItem, R.color.grey600);	
				newConversationItem.setIcon(R.drawable.pencil_outline);    	        
				IconTinter.tint(appContext, newConversationItem, R.color.grey600);	
			}
	    }
	    catch (Exception ex) {
	    	ErrorLogger.log(ex);
	    }		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
				// Refresh is ignored while a load is running. Otherwise it clears the list and
				// reloads it from page 0.
				if (loadTask == null || loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
					if (adapter != null) {
						adapter.clear();
						adapter.notifyDataSetChanged();	
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					}
					
					pageIndex = -1;
					hasMore = true;
					loadTask = new LoadConversationsTask();
					loadTask.execute();
				}
			break;
		case R.id.menu_new_conversation:
				// A user who is not signed in goes to sign-in with no result expected. A signed-in
				// user opens the new-conversation screen with request code 8, which
				// onActivityResult checks.
				if (!forumModule.isSignedIn()) {
					Intent intent = new Intent(appContext, ForumSignInActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					getActivity().startActivityForResult(intent, 8);
				}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    MenuItem mRefreshItem = menu.findItem(R.id.menu_refresh);

		// The refresh item is enabled again each time the menu is prepared.
		mRefreshItem.setEnabled(true);

		super.onPrepareOptionsMenu(menu);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Makes the progress bar visible. If the view is missing, the exception is caught and logged.
	 */
	private void showProgress() {
		try {
			ProgressBar progressBar = (ProgressBar) getView()
					.findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	
}
