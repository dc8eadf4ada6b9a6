/*
 * Shows the statistics of one forum module as a list card, with an empty view and a progress bar
 * as the other states. onCreate stores the application context and enables the options menu;
 * onActivityCreated reads the module id, looks up the module, hides both result views and starts a
 * LoadStatsTask. The task loads the forum info if needed and then the stats off the UI thread,
 * turns each non-null count into a StatRow, and puts them into a StatsCard or shows the empty
 * view. The refresh menu item and an activity result with request code 111 each start a fresh
 * task.
 */
package app.forum.account;

import android.content.Context;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.victers.channel.videos.offline.R;

import app.base.data.StatRow;
import app.forum.model.ForumModule;
import app.base.data.forum.StatsPayload;
import app.common.AsyncTaskBase;
import app.common.IconTinter;
import app.task.TaskResults.TaskResult;
import app.util.ColorUtils;
import app.util.ErrorLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled in lifecycle order: appContext in onCreate, the rest in onActivityCreated, so
 * nothing may read them earlier.
 */
public class ForumStatisticsFragment extends Fragment {

    /**
     * Set in onCreate and read by onCreateView, so onCreate must run first or the theme check
     * fails.
     */
    public ApplicationContext appContext;
    public long moduleId;
    /**
     * Holds only the most recent task; the refresh button checks its status to avoid starting
     * overlapping loads.
     */
    public LoadStatsTask statsTask;
    public ForumModule forumModule;
    /**
     * Found through the activity, not the fragment view, so these ids must exist in the activity's
     * view hierarchy.
     */
    public CardViewNative statsCard;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme picks the layout; no parent is passed, so the view is not attached here and
        // the fragment manager attaches it.
        if (appContext.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // this fragment needs arguments to load module data
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // load the forum module
        forumModule = appContext.forumManager.getForumModule(moduleId);

        // Both views start hidden; the task's onPostExecute decides which one to show once the
        // load ends.
        statsCard = ((CardViewNative) getActivity().findViewById(R.id.card_statistics_stats));
        statsCard.setVisibility(View.GONE);

        emptyView = ((TextView) getActivity().findViewById(R.id.empty));
        emptyView.setVisibility(View.GONE);

        // create async task to load the statistics in the background
        statsTask = new LoadStatsTask();
        statsTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload and the result code is ignored; unlike refresh,
        // this does not check whether a task is still running.
        if (requestCode == 111) {
            // create async task to load the statistics in the background
            statsTask = new LoadStatsTask();
            statsTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the fragment's onCreateOptionsMenu and onOptionsItemSelected to be called at
        // all.
        setHasOptionsMenu(true);

        // Assumes the application object is an ApplicationContext; any other type makes this cast
        // throw.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem menu_refresh = menu.findItem(R.id.menu_refresh);
            // If white contrasts best with the action bar colour the icon is tinted white,
            // otherwise grey600; both branches use the same drawable.
            if (ColorUtils.contrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                menu_refresh.setIcon(R.drawable.refresh);
                IconTinter.tint(appContext, menu_refresh, R.color.white);
            } else {
                menu_refresh.setIcon(R.drawable.refresh);
                IconTinter.tint(appContext, menu_refresh, R.color.grey600);
            }

        } catch (Exception ex) {
            // A theming failure is logged so the menu still shows with the default icon.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // create async task to load the statistics in the background
                if (statsTask == null || statsTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
                    statsTask = new LoadStatsTask();
                    statsTask.execute();
                }
                break;
        }
        // Returns the base result, so the refresh click is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
    }

    /**
     * Loads and shows the stats: the background step returns null on any exception, and
     * onPostExecute treats that like a failed result.
     */
    public class LoadStatsTask extends AsyncTaskBase<Void, Void, TaskResult<StatsPayload>> {
        @Override
        public void onPreExecute() {
            // show the progressbar
            showLoading(ForumStatisticsFragment.this);
        }

        @Override
        public TaskResult<StatsPayload> doInBackground(Void... p) {
            try {
                // load module if we don't have data
                if (getForumModule(ForumStatisticsFragment.this).forumInfo == null) {
                    appContext.forumManager.loadForumInfo(moduleId);
                }

                // load the statistics
                return appContext.forumManager.getForumStats(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // A null result shows the empty view with no toast, since there is no error
                // message to display.
                return null;
            }
        }

        @Override
        public void onProgressUpdate(Void... p) {
        }

        @Override
        public void onPostExecute(TaskResult<StatsPayload> result) {
            // don't do anything if the fragment is no longer added
            if (!isAdded()) {
                return;
            }

            // if there's error
            if (result == null || !result.success || result.data == null) {
                getStatsCard(ForumStatisticsFragment.this).setVisibility(View.GONE);
                getEmptyView(ForumStatisticsFragment.this).setVisibility(View.VISIBLE);

                if (result != null) {
                    // The toast shows only when the server gave a non-empty message.
                    if (result.errorMessage != null && result.errorMessage.length() > 0) {
                        Toast.makeText(getActivity(), result.errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // A default DecimalFormat groups digits by locale, e.g. 1234567 becomes
                // "1,234,567" in a US locale.
                DecimalFormat myFormatter = new DecimalFormat();
                List<StatRow> statRows = new ArrayList<StatRow>();

                // Each count is optional and skipped when null; the rows keep this fixed order:
                // threads, posts, members, active members, online, guests.
                if (result.data.totalThreads != null) {
                    StatRow statRow = new StatRow();
                    statRow.label = getString(R.string.total_threads);
                    statRow.value = myFormatter.format(result.data.totalThreads);
                    statRows.add(statRow);
                }

                if (result.data.totalPosts != null) {
                    StatRow statRow = new StatRow();
                    statRow.label = getString(R.string.total_posts);
                    statRow.value = myFormatter.format(result.data.totalPosts);
                    statRows.add(statRow);
                }

                if (result.data.totalMembers != null) {
                    StatRow statRow = new StatRow();
                    statRow.label = getString(R.string.total_members);
                    statRow.value = myFormatter.format(result.data.totalMembers);
                    statRows.add(statRow);
                }

                if (result.data.activeMembers != null) {
                    StatRow statRow = new StatRow();
                    statRow.label = getString(R.string.active_members);
                    statRow.value = myFormatter.format(result.data.activeMembers);
                    statRows.add(statRow);
                }

                if (result.data.totalOnline != null) {
                    StatRow statRow = new StatRow();
                    statRow.label = getString(R.string.total_online);
                    statRow.value = myFormatter.format(result.data.totalOnline);
                    statRows.add(statRow);
                }

                if (result.data.guestOnline != null) {
                    StatRow statRow = new StatRow();
                    statRow.label = getString(R.string.guest_online);
                    statRow.value = myFormatter.format(result.data.guestOnline);
                    statRows.add(statRow);
                }

                // If all six counts were null there is nothing to show, so the empty view is used
                // instead of an empty card.
                if (statRows.size() > 0) {
                    // create cards
                    StatsCard card = new StatsCard(appContext);
                    card.setStats(statRows);

                    // The first successful load sets the card; later refreshes replace it so the
                    // view shows the new rows.
                    if (getStatsCard(ForumStatisticsFragment.this).getCard() == null) {
                        getStatsCard(ForumStatisticsFragment.this).setCard(card);
                    } else {
                        getStatsCard(ForumStatisticsFragment.this).replaceCard(card);
                    }

                    getStatsCard(ForumStatisticsFragment.this).setVisibility(View.VISIBLE);
                    getEmptyView(ForumStatisticsFragment.this).setVisibility(View.GONE);
                } else {
                    getStatsCard(ForumStatisticsFragment.this).setVisibility(View.GONE);
                    getEmptyView(ForumStatisticsFragment.this).setVisibility(View.VISIBLE);
                }
            }

            // hide the progressbar
            hideLoading(ForumStatisticsFragment.this);
        }
    }

    // hide progressbar
    public static void hideLoading(ForumStatisticsFragment fragment) {
        fragment.fadeOutProgress();
    }

    // show progressbar
    public static void showLoading(ForumStatisticsFragment fragment) {
        fragment.showProgress();
    }

    /**
     * These static getters return the fields with no null check; the inner task uses them to reach
     * the fragment's state.
     */
    public static ForumModule getForumModule(ForumStatisticsFragment fragment) {
        return fragment.forumModule;
    }

    public static CardViewNative getStatsCard(ForumStatisticsFragment fragment) {
        return fragment.statsCard;
    }

    public static TextView getEmptyView(ForumStatisticsFragment fragment) {
        return fragment.emptyView;
    }

    /**
     * Skipped when the fragment has no view; any other failure is logged and the bar may stay
     * visible.
     */
    public final void fadeOutProgress() {
        try {
            if (getView() != null) {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                // Visibility is set to GONE only when the animation ends, so the bar fades instead
                // of vanishing at once.
                anim.setAnimationListener(new FadeOutListener(progressBar));
                progressBar.startAnimation(anim);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    // listener to hide progress bar after fade out animation is done
    public class FadeOutListener implements Animation.AnimationListener {

        /**
         * The bar to hide once the fade-out finishes.
         */
        public ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    public final void showProgress() {
        try {
            // getView is not null-checked here; if it is null, the exception is logged and no
            // progress is shown.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Card listing one row per StatRow, under a themed header titled with the statistics string.
     */
    public class StatsCard extends CardWithList {

        public List<StatRow> forumStats;
        public List<CardWithList.ListObject> rows;

        public StatsCard(Context context) {
            // Required. Set context.
            super(context);
        }

        public void setStats(List<StatRow> stats) {
            this.forumStats = stats;

            // initChildren reads forumStats, so the stats are stored before init is called.
            this.init();
        }

        /**
         * Implement this method for Header Card
         */
        @Override
        public CardHeader initCardHeader() {
            // use the custom header card and set its title
            HeaderCard headerCard = new HeaderCard(getContext());
            // The title comes from the fragment's resources; the header reads it back as mTitle
            // when it lays out its views.
            headerCard.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
            return headerCard;
        }

        /**
         * Implement this method for Custom Inner Layout
         */
        @Override
        public int getChildLayoutId() {
            // Each row uses a themed layout, matching the light or dark fragment layout.
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }


        /**
         * Implement this method for ListView Content
         */
        @Override
        public List<CardWithList.ListObject> initChildren() {

            //Init array
            rows = new ArrayList<CardWithList.ListObject>();

            //Init elements
            for (StatRow forumStat : forumStats) {
                // Every row gets the same outline label icon; only label and value differ.
                StatsCard.StatRowItem statRow = new StatsCard.StatRowItem(this);
                statRow.label = forumStat.label;
                statRow.value = forumStat.value;
                statRow.iconRes = R.drawable.label_variant_outline;
                rows.add(statRow);
            }

            return rows;

        }

        /**
         * This method sets the inner UI cells.
         * You can set all the elements of the inner layout with the Row class instance
         */
        @Override
        public View setupChildView(int position, CardWithList.ListObject
                cardModel, View convertView, ViewGroup parent) {
            // convertView is used as given, with no inflation here, so it must already hold the
            // row layout from getChildLayoutId.
            View convertViewResult = convertView;

            //Retrieve the UI elements
            TextView label = (TextView) convertViewResult.findViewById(R.id.row_label);
            TextView value = (TextView) convertViewResult.findViewById(R.id.row_value);
            ImageView icon = convertViewResult.findViewById(R.id.icon);

            //Cast the object and retrieve the data
            StatsCard.StatRowItem item = (StatsCard.StatRowItem) cardModel;
            label.setText(item.label);
            // Values over 20 characters are cut to their first 19 plus "...", e.g. a 25-character
            // value shows as 22 characters; a 20-character value is shown whole.
            if (item.value.length() > 20) {
                value.setText(item.value.substring(0, 19) + "...");
            } else {
                value.setText(item.value);
            }
            icon.setImageResource(item.iconRes);
            // The icon is tinted with the value's text colour so it follows the light or dark
            // theme.
            icon.setColorFilter(value.getCurrentTextColor());

            return convertViewResult;
        }

        /**
         * One list row; value holds the formatted, untruncated text.
         */
        public class StatRowItem extends CardWithList.DefaultListObject {
            public String value;
            public String label;
            public int iconRes;

            public StatRowItem(Card card) {
                super(card);
                // Attach the ClickListener
                bindClickListener();

            }

            public final void bindClickListener() {
                // Set the ClickListener for the list
                setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject card) {
                        StatsCard.StatRowItem item = (StatsCard.StatRowItem) card;
                        // The toast shows the full value, which helps when the row text was
                        // truncated; the application context is used, so the toast needs no
                        // activity.
                        Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * No card-level setup is needed; header and rows come from the other overrides.
         */
        @Override
        public void initCard() {
        }

        public class HeaderCard extends CardHeader {

            /**
             * Optional header icon address; when null or empty the icon view is hidden.
             */
            public String iconUrl;

            /**
             * @param context The context
             */
            public HeaderCard(Context context) {
                //Use the internal layout for the header
                super(context, R.layout.forum_statistics_cardwithlist_header_info);

            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {

                // Layout can hand a null view; then nothing is bound.
                if (view != null) {

                    //Retrieve elements
                    SimpleDraweeView headerIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerIcon != null) {
                        // TextUtils.isEmpty covers both null and "", so the icon is hidden in
                        // either case.
                        if (TextUtils.isEmpty(iconUrl)) {
                            headerIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it on rebinds;
                                // animated images do not autoplay.
                                headerIcon.setController(
                                        Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(
                                                        ImageRequestBuilder
                                                                .newBuilderWithSource(Uri.parse(iconUrl))
                                                                .build())
                                                .setAutoPlayAnimations(false)
                                                .setOldController(headerIcon.getController())
                                                .build());
                            } catch (Exception ex) {
                                // A bad address or a Fresco error is logged, and the header still
                                // shows its title.
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);

                    if (headerTitle != null) {
                        // mTitle is the value given to setTitle when the card header was created.
                        headerTitle.setText(mTitle);

                        // Title colour follows the theme, using the dark or light title colour
                        // resource.
                        if (appContext.themeManager.isDarkTheme()) {
                            headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                }
            }

        }

    }

}
