/*
 * Shows a forum module's account card and forum card, then keeps them current. onActivityCreated
 * reads the module id, looks up the shared ForumModule, hides both cards and starts
 * LoadAccountTask. That task fetches forum info and the signed-in account off the UI thread, then
 * rebuilds AccountCardList and ForumCardList, whose rows depend on module flags and sign-in state,
 * and refreshes the options menu. Tapping a row either opens another forum activity by its string
 * key or, for sign-out, clears the account and stored tokens and runs SignOutTask. appContext must
 * be set in onCreate before the view, the menu or the load task read it.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.victers.channel.videos.offline.R;

import app.forum.model.ForumModule;
import app.util.ColorUtils;
import app.util.ErrorLogger;
import app.common.AsyncTaskBase;
import app.common.IconTinter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own query-text and close listener; setupSearchView registers it on the
 * action bar SearchView.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed on under the same extra name to every
	 * activity this fragment starts.
	 */
	public long moduleId;
	/**
	 * Module state shared through forumManager. The load task tests its forumInfo and account for
	 * null to decide what to fetch, the card lists read its flags, and the sign-out dialog sets
	 * account to null.
	 */
	public ForumModule accountData;
	public ApplicationContext appContext;
	/**
	 * The most recent load. Refresh checks its status so that a second load is not started while
	 * this one is still running.
	 */
	public LoadAccountTask loadTask;
	/**
	 * Found in the activity's view hierarchy and kept hidden until a load has finished and filled
	 * it.
	 */
	public CardViewNative forumCard;
	public CardViewNative accountCard;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why onQueryTextSubmit checks it before
	 * collapsing.
	 */
	public MenuItem searchItem = null;
	public SearchView searchView;



	/**
	 * Setting GONE only when the fade ends lets the animation play on a visible bar and then takes
	 * the bar out of the layout.
	 */
	public class ProgressFadeListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			// Hide the progress bar once the fade out animation is
			// complete
			progressBar.setVisibility(ProgressBar.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * A new instance is made for each load, in onActivityCreated, in onActivityResult and on
	 * refresh. The background step fills accountData, and the UI step rebuilds both cards from it.
	 */
	public class LoadAccountTask extends AsyncTaskBase<Void, Void, Boolean> {

		public LoadAccountTask() {

		}

		/**
		 * Runs before the background work. If the view does not exist yet, makeProgressVisible
		 * logs the failure instead of throwing.
		 */
		public void onPreExecute() {
			showProgress(ForumAccountFragment.this);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Any exception from the manager calls is logged and the result becomes false.
			// onPostExecute does not read the result and still rebuilds the cards from whatever
			// accountData holds.
			try {

				// Load forum info
				if (accountData.forumInfo == null)
					appContext.forumManager.loadForumInfo(moduleId);

				// Load the signed-in account
				if (accountData.account == null) {
					// Stored tokens are restored only when the manager holds none, so an in-memory
					// token is never replaced. After a sign-out the stored values were set to
					// null, and those nulls are what get passed here.
					if (!appContext.forumManager.hasAccessToken()) {
						String accessToken = appContext.preferences.getAccessToken(accountData);
						String accessTokenSecret = appContext.preferences.getAccessTokenSecret(accountData);
						appContext.forumManager.setAccessToken(accessToken, accessTokenSecret);
					}
					// Load account
					appContext.forumManager.loadAccount(moduleId);
				}

				// True only when every load that was needed returned without throwing.
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// The task can finish after the fragment has been detached. getString and getActivity
			// below need an attached fragment, so the rebuild stops here.
			if (!isAdded()) return;

			// Show account info
			AccountCardList accountCardList = new AccountCardList(appContext);
			// init builds the header and rows through the initCardHeader and initChildren
			// overrides below.
			accountCardList.init();
			// The first load sets the card on the view, and later loads swap it. For example,
			// after a refresh getCard is non-null, so replaceCard runs.
			if (getAccountCard(ForumAccountFragment.this).getCard() == null) {
				getAccountCard(ForumAccountFragment.this).setCard(accountCardList);
			} else {
				getAccountCard(ForumAccountFragment.this).replaceCard(accountCardList);
			}
			getAccountCard(ForumAccountFragment.this).setVisibility(View.VISIBLE);

			// Show forum info
			ForumCardList forumCardList = new ForumCardList(appContext);
			forumCardList.init();
			if (getForumCard(ForumAccountFragment.this).getCard() == null) {
				getForumCard(ForumAccountFragment.this).setCard(forumCardList);
			} else {
				getForumCard(ForumAccountFragment.this).replaceCard(forumCardList);
			}
			getForumCard(ForumAccountFragment.this).setVisibility(View.VISIBLE);



			// Hide progress
			hideProgress(ForumAccountFragment.this);
			// Rebuilds the options menu because search visibility depends on isSignedIn, which may
			// have changed with this load.
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onProgressUpdate(Void... progress) {
		}
	}

	/**
	 * Signs out and resets the session off the UI thread. signedOut keeps signOut's return value,
	 * and nothing after the attach check uses it.
	 */
	public class SignOutTask extends AsyncTaskBase<Void, Void, Void> {
		public boolean signedOut;

		public SignOutTask() {

		}

		public void onPreExecute() {
		}

		@Override
		public Void doInBackground(Void... params) {

			// The dialog has already cleared the account and stored tokens before this runs, so
			// local state is signed out whatever the server call returns.
			signedOut = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.resetSession();

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			try{
				// Check if this fragment is still attached.
				if (!isAdded())
					return;

			}
			catch(Exception ex){
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onProgressUpdate(Void... progress) {
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves SearchView's default handling in place; typing does not filter
		// anything.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Open the forum search results page
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		// Collapses the search field so the action bar is back to its icon when the user returns
		// from the results.
		if (searchItem != null && searchItem.isActionViewExpanded()) {
			searchItem.collapseActionView();
		}
		// True marks the query as handled, so SearchView does not also fire its own search intent
		// from the searchable info.
		return true;
	}

	@Override
	public boolean onClose() {
		// False lets SearchView do its default clear-and-iconify on close.
		return false;
	}

	/**
	 * Card of forum-wide pages. Rows come only from module flags, not from sign-in state. For
	 * example, people enabled and statistics disabled gives one PEOPLE row, and both disabled
	 * gives an empty list.
	 */
	public class ForumCardList extends CardWithList {
		public List<CardWithList.ListObject> rows;


		public ForumCardList(Context context) {
			super(context);
		}

		@Override
		public CardHeader initCardHeader() {
			ForumHeaderCard header = new ForumHeaderCard(getContext());
			// iconUrl is never set for this header, so ForumHeaderCard hides its icon.
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		public List<CardWithList.ListObject> initChildren() {
			rows = new ArrayList<CardWithList.ListObject>();

			if (getAccountData(ForumAccountFragment.this).isPeopleEnabled()) {
				ForumRowItem item = new ForumRowItem(this);
				item.label = getString(R.string.people);
				// The key, not the label, is what the click listener matches, so the label can be
				// localised freely.
				item.key = "PEOPLE";
				item.iconResId = R.drawable.account_outline;
				rows.add(item);
			}

			if (getAccountData(ForumAccountFragment.this).isStatisticsEnabled()) {
				ForumRowItem item = new ForumRowItem(this);
				item.label = getString(R.string.statistics);
				item.key = "STATISTICS";
				item.iconResId = R.drawable.label_variant_outline;
				rows.add(item);
			}



			return rows;
		}

		@Override
		public int getChildLayoutId() {
			// Both card lists pick the child layout by theme; the icon tint below then follows
			// that layout's text colour.
			if (appContext.themeManager.isDarkTheme()) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public View setupChildView(final int position, CardWithList.ListObject object, View view,
						 ViewGroup parent) {

			// Row views come from getChildLayoutId, so both layouts must define row_label,
			// row_value and icon.
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = view.findViewById(R.id.icon);

			ForumRowItem row = (ForumRowItem) object;

			label.setText(row.label);
			// value is never assigned for these rows, so row_value shows no text.
			value.setText(row.value);
			icon.setImageResource(row.iconResId);
			// Tints the icon with row_value's text colour, so it matches the dark or light layout
			// without a separate colour lookup.
			icon.setColorFilter(value.getCurrentTextColor());

			return view;
		}

		@Override
		public void initCard() {
			// Do nothing because we have set onclick in the forum row items
		}

		public class ForumRowItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public String key;
			public int iconResId;

			public ForumRowItem(Card parent) {
				super(parent);

				// Each row registers its own click listener when it is built, which is why
				// initCard sets no card-level click.
				registerClickListener();
			}

			public final void registerClickListener() {
				this
						.setOnItemClickListener(new CardWithList.OnItemClickListener() {

							@Override
							public void onItemClick(LinearListView parent, View view,
												   int position, CardWithList.ListObject object) {
								ForumRowItem row = (ForumRowItem) object;
								// Keys must match the ones set in initChildren(). An unknown key does
								// nothing.
								if (row.key.equals("STATISTICS")) {
									// Show statistics activity
									Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
									intent.putExtra("ARG_MODULE_ID", moduleId);
									getActivity().startActivity(intent);
								} else if (row.key.equals("PEOPLE")) {
									// Show people activity
									Intent intent = new Intent(appContext, ForumPeopleActivity.class);
									intent.putExtra("ARG_MODULE_ID", moduleId);
									getActivity().startActivity(intent);
								}
							}
						});
			}
		}

		public class ForumHeaderCard extends CardHeader {

			public String iconUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {

				if (view != null) {

					// Show icon
					SimpleDraweeView imageView = (SimpleDraweeView) (view
							.findViewById(R.id.card_header_ico));
					if (imageView != null) {
						// A null or empty URL hides the image view entirely, rather than showing a
						// placeholder.
						if (TextUtils.isEmpty(iconUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							// A bad URI or pipeline error is logged, and the title below is still
							// set.
							try {
								ImageRequest request = ImageRequestBuilder
										.newBuilderWithSource(Uri.parse(iconUrl))
										.build();
								// Passing the old controller lets Fresco reuse it when the header
								// is redrawn, instead of building a new one each time.
								DraweeController controller = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(request)
										.setAutoPlayAnimations(false)
										.setOldController(
												imageView
														.getController())
										.build();
								imageView.setController(controller);
							}
							catch(Exception ex){
								ErrorLogger.log(ex);
							}
						}
					}

					// Set title
					TextView header = (TextView) (view
							.findViewById(R.id.card_header_title));
					if (header != null) {
						// mTitle comes from setTitle in initCardHeader.
						header.setText(mTitle);

						if (appContext.themeManager.isDarkTheme()) {
							header.setTextColor(appContext.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							header.setTextColor(appContext.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}

			}

		}
	}
	/**
	 * Card of account actions. Signed out gives SIGNIN, plus SIGNUP if sign-up is enabled. Signed
	 * in gives MESSAGE and CONVERSATION when enabled, then PROFILE and SIGNOUT. For example,
	 * signed in with messages on and conversations off gives MESSAGE, PROFILE, SIGNOUT.
	 */
	public class AccountCardList extends CardWithList {
		public List<CardWithList.ListObject> rows;

		public AccountCardList(Context context) {
			super(context);
		}

		@Override
		public CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(getContext());
			// The user name becomes the title only when signed in and non-empty. A signed-in
			// account with an empty name gets the generic account title, and iconUrl stays null,
			// so the default avatar is shown.
			if (getAccountData(ForumAccountFragment.this).isSignedIn() && !TextUtils.isEmpty(getAccountData(ForumAccountFragment.this).account.userName)) {
				header.setTitle(getAccountData(ForumAccountFragment.this).account.userName);
				header.iconUrl = getAccountData(ForumAccountFragment.this).account.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		public List<CardWithList.ListObject> initChildren() {
			rows = new ArrayList<CardWithList.ListObject>();

			// Sign-in state is read again for each row. The sign-in and sign-up rows never appear
			// together with the signed-in rows.
			if (!getAccountData(ForumAccountFragment.this).isSignedIn()) {
				AccountRowItem signinItem = new AccountRowItem(this);
				signinItem.label = getString(R.string.sign_in);
				signinItem.key = "SIGNIN";
				signinItem.iconResId = R.drawable.account_outline;
				rows.add(signinItem);
			}

			if (!getAccountData(ForumAccountFragment.this).isSignedIn() && getAccountData(ForumAccountFragment.this).isSignUpEnabled()) {
				AccountRowItem signupItem = new AccountRowItem(this);
				signupItem.label = getString(R.string.sign_up);
				signupItem.key = "SIGNUP";
				signupItem.iconResId = R.drawable.account_outline;
				rows.add(signupItem);
			}

			if (getAccountData(ForumAccountFragment.this).isSignedIn() && getAccountData(ForumAccountFragment.this).isMessageEnabled()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.messages);
				item.key = "MESSAGE";
				item.iconResId = R.drawable.message_text_outline;
				rows.add(item);
			}


			if (getAccountData(ForumAccountFragment.this).isSignedIn() && getAccountData(ForumAccountFragment.this).isConversationEnabled()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.conversations);
				item.key = "CONVERSATION";
				item.iconResId = R.drawable.message_text_outline;
				rows.add(item);
			}


			if (getAccountData(ForumAccountFragment.this).isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.profile);
				item.key = "PROFILE";
				item.iconResId = R.drawable.account_outline;
				rows.add(item);
			}


			// Added last, so sign-out is always the bottom row when signed in.
			if (getAccountData(ForumAccountFragment.this).isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.sign_out);
				item.key = "SIGNOUT";
				item.iconResId = R.drawable.logout_variant;
				rows.add(item);
			}

			return rows;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.themeManager.isDarkTheme()) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public View setupChildView(final int position, CardWithList.ListObject object, View view,
						 ViewGroup parent) {

			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = view.findViewById(R.id.icon);

			AccountRowItem row = (AccountRowItem) object;

			label.setText(row.label);
			value.setText(row.value);
			icon.setImageResource(row.iconResId);
			icon.setColorFilter(value.getCurrentTextColor());

			return view;
		}

		@Override
		public void initCard() {
			// Do nothing because we have set onclick in the account row items
		}

		public class AccountRowItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public String key;
			public int iconResId;

			public AccountRowItem(Card parent) {
				super(parent);

				registerClickListener();
			}

			public final void registerClickListener() {
				this
						.setOnItemClickListener(new CardWithList.OnItemClickListener() {

							@Override
							public void onItemClick(LinearListView parent, View view,
												   int position, CardWithList.ListObject object) {
								// Keys are compared with the strings set in initChildren; a key
								// that matches no branch does nothing.
								AccountRowItem row = (AccountRowItem) object;

								if (row.key.equals("MESSAGE")) {
									// Show messages activity
									Intent intent = new Intent(appContext, ForumMessageActivity.class);
									intent.putExtra("ARG_MODULE_ID", moduleId);
									getActivity().startActivity(intent);
								} else if (row.key.equals("CONVERSATION")) {
									// Show conversations activity
									Intent intent = new Intent(appContext, ForumConversationActivity.class);
									intent.putExtra("ARG_MODULE_ID", moduleId);
									getActivity().startActivity(intent);
								} else if (row.key.equals("SETTINGS")) {
									// Show settings activity
									Intent intent = new Intent(appContext, ForumSettingsActivity.class);
									intent.putExtra("ARG_MODULE_ID", moduleId);
									getActivity().startActivity(intent);
								} else if (row.key.equals("PEOPLE")) {
									// Show people activity
									Intent intent = new Intent(appContext, ForumPeopleActivity.class);
									intent.putExtra("ARG_MODULE_ID", moduleId);
									getActivity().startActivity(intent);
								} else if (row.key.equals("PROFILE")) {
									// Show profile activity
									if (getAccountData(ForumAccountFragment.this).isSignedIn()) {
										Intent intent = new Intent(appContext, ForumProfileActivity.class);
										intent.putExtra("ARG_MODULE_ID", moduleId);
										intent.putExtra("ARG_USER_NAME", getAccountData(ForumAccountFragment.this).account.userName);
										intent.putExtra("ARG_USER_ID", getAccountData(ForumAccountFragment.this).account.userId);
										getActivity().startActivity(intent);
									}
								} else if (row.key.equals("SIGNIN")) {
									Intent intent = new Intent(appContext, ForumSignInActivity.class);
									intent.putExtra("ARG_MODULE_ID", moduleId);
									// The activity, not the fragment, starts this, so the result
									// with request code 3 is delivered to the activity's
									// onActivityResult.
									getActivity().startActivityForResult(intent,
											3);
								}
								else if (row.key.equals("SIGNUP")) {
									Intent intent = new Intent(appContext, ForumSignUpActivity.class);
									intent.putExtra("ARG_MODULE_ID", moduleId);
									getActivity().startActivityForResult(intent,
											7);
								} else if (row.key.equals("SIGNOUT")) {

									// The dialog is built on each tap. A null listener on the
									// negative button just dismisses it.
									MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
									dialog.setIcon(android.R.drawable.ic_dialog_alert);
									dialog.setMessage(getString(R.string.sign_out_prompt));
									dialog.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Clear the signed-in account
													// and the stored tokens
													getAccountData(ForumAccountFragment.this).account = null;
													// With the stored tokens nulled, a later
													// LoadAccountTask has no stored token to restore.
													// The account is null before the background sign-out
													// and the module reload start.
													appContext.preferences.setAccessToken(
															getAccountData(ForumAccountFragment.this), null);
													appContext.preferences.setAccessTokenSecret(
															getAccountData(ForumAccountFragment.this), null);
													// Logout in background
													new SignOutTask().execute();

													((MainActivity) getActivity()).reloadModule(true, false, moduleId);
												}
											});
									dialog.setNegativeButton(
											getString(R.string.no), null);
									dialog.show();

								}
							}
						});
			}
		}

		/**
		 * Same header layout as the forum card, but it always shows an image: the avatar, or a
		 * themed default.
		 */
		public class AccountHeaderCard extends CardHeader {

			public String iconUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {

				if (view != null) {

					// Show avatar
					SimpleDraweeView imageView = (SimpleDraweeView) (view
							.findViewById(R.id.card_header_ico));
					if (imageView != null) {
						// A failure while building the image request is logged, and the title
						// below is still set.
						try {
							// With no avatar URL, the bundled default avatar matching the current
							// theme is loaded instead.
							if (TextUtils.isEmpty(iconUrl)) {
								if (appContext.themeManager.isDarkTheme()) {
									ImageRequest request = ImageRequestBuilder
											.newBuilderWithResourceId(R.drawable.default_avatar_dark)
											.build();
									DraweeController controller = Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(request)
											.setAutoPlayAnimations(false)
											.setOldController(
													imageView
															.getController())
											.build();
									imageView.setController(controller);
								} else {
									ImageRequest request = ImageRequestBuilder
											.newBuilderWithResourceId(R.drawable.default_avatar_light)
											.build();
									DraweeController controller = Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(request)
											.setAutoPlayAnimations(false)
											.setOldController(
													imageView
															.getController())
											.build();
									imageView.setController(controller);
								}
							} else {
								ImageRequest request = ImageRequestBuilder
										.newBuilderWithSource(Uri.parse(iconUrl))
										.build();
								DraweeController controller = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(request)
										.setAutoPlayAnimations(false)
										.setOldController(
												imageView
														.getController())
										.build();
								imageView.setController(controller);
							}
						}
						catch(Exception ex){
							ErrorLogger.log(ex);
						}
					}

					// Set title
					TextView header = (TextView) (view
							.findViewById(R.id.card_header_title));
					if (header != null) {
						// mTitle is the user name or the generic account string chosen in
						// initCardHeader.
						header.setText(mTitle);

						if (appContext.themeManager.isDarkTheme()) {
							header.setTextColor(appContext.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							header.setTextColor(appContext.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; all
	 * state comes later from the arguments.
	 */
	public ForumAccountFragment() {
	}

	/**
	 * Relies on appContext from onCreate. If "ARG_MODULE_ID" is absent, getLong returns 0 and that
	 * id is looked up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		moduleId = args.getLong("ARG_MODULE_ID");

		accountData = appContext.forumManager.getForumModule(moduleId);

		// The cards are found through the activity, so the activity's hierarchy must contain both
		// ids once this fragment's view is attached.
		accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// First load; both cards stay hidden until it completes.
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload; any other code is ignored here.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Set here, before onCreateView and onActivityCreated, which both read appContext.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);


		// Inflating the options menu from XML
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// A missing menu item or any other failure is logged, and the menu is left as inflated.
		try {

			MenuItem menu_refresh = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search shows when guests may search or the user is signed in, and only inside
			// MainActivity. For example, guest search off and not signed in hides it; after a load
			// signs in, invalidateOptionsMenu reruns this check.
			if ((accountData.isGuestSearchAllowed() || accountData.isSignedIn()) && (getActivity() instanceof MainActivity)) {
				searchItem.setVisible(true);

				searchView = (SearchView) searchItem.getActionView();
				setupSearchView();

				// Both branches set the same icons. Only the tint changes: white on a dark action
				// bar (white contrast colour), grey600 on a light one.
				if (ColorUtils.contrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
					menu_refresh.setIcon(R.drawable.refresh);
					IconTinter.tint(appContext, menu_refresh,
							R.color.white);
					searchItem.setIcon(R.drawable.magnify);
					IconTinter.tint(appContext, searchItem,
							R.color.white);
				} else {
					menu_refresh.setIcon(R.drawable.refresh);
					IconTinter.tint(appContext, menu_refresh,
							R.color.grey600);
					searchItem.setIcon(R.drawable.magnify);
					IconTinter.tint(appContext, searchItem,
							R.color.grey600);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = null;

		if (appContext.themeManager.isDarkTheme()) {
			// Inflated with no parent, so the view is attached later by the fragment machinery.
			v = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_account_light, null);
		}

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The empty branch ignores refresh while the current task has not FINISHED, so loads never
		// overlap. The item is still passed to super, so it is not consumed here.
		if (item.getItemId() == R.id.menu_refresh) {
			if (loadTask != null
					&& loadTask.getStatus() != AsyncTaskBase.TaskStatus.FINISHED)
				;
			else {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes sure this fragment's menu items show again when it returns to the foreground.
		setMenuVisibility(true);
	}

	/**
	 * Does nothing when the view is gone. The listener hides the bar once the fade ends.
	 */
	public final void fadeOutProgress() {
		try{
		if (getView() != null) {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(
					R.id.progress);
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_out_fast);
			fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
			progressBar.startAnimation(fadeOut);
		}}
		catch(Exception ex){
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Needs searchView to be set already; onCreateOptionsMenu sets it from the action view just
	 * before calling this. Without a SearchManager the searchable info is skipped, but the
	 * listeners are still attached.
	 */
	public final void setupSearchView() {
		try{
		searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint(getString(R.string.search));
		// Attach the activity's searchable configuration.
		SearchManager searchManager = (SearchManager) appContext
				.getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			SearchableInfo info = searchManager.getSearchableInfo(getActivity()
					.getComponentName());
			searchView.setSearchableInfo(info);
		}

		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

	}
	catch(Exception ex){
		ErrorLogger.log(ex);
	}
	}

	/**
	 * Before the view exists, getView returns null; the resulting exception is logged instead of
	 * thrown.
	 */
	public final void makeProgressVisible() {
		try{ProgressBar progressBar;
			progressBar = (ProgressBar) getView().findViewById(
					R.id.progress);
			progressBar.setVisibility(View.VISIBLE);}
			catch(Exception ex){
				ErrorLogger.log(ex);
			}
	}
	/**
	 * Static accessors through which the inner card and task classes read the fragment's fields.
	 */
	public static ForumModule getAccountData(ForumAccountFragment forumAccountFragment) {
		return forumAccountFragment.accountData;
	}
	public static CardViewNative getAccountCard(ForumAccountFragment forumAccountFragment) {
		return forumAccountFragment.accountCard;
	}
	public static CardViewNative getForumCard(ForumAccountFragment forumAccountFragment) {
		return forumAccountFragment.forumCard;
	}

	/**
	 * Called by LoadAccountTask after the cards are rebuilt; showProgress below is called before
	 * loading starts.
	 */
	public static void hideProgress(ForumAccountFragment forumAccountFragment) {
		forumAccountFragment.fadeOutProgress();
	}

	public static void showProgress(ForumAccountFragment forumAccountFragment) {
		forumAccountFragment.makeProgressVisible();
	}

}
