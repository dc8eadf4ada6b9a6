package app.home;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeedSql;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.victers.channel.videos.offline.R;

import app.refresh.RefreshListener;
import app.refresh.RefreshReceiver;
import sheet.menu.BottomSheetMenuView;

import app.ui.adapter.HomeGridAdapter;

import app.common.AsyncTaskBase;
import app.common.IconTinter;
import app.common.TitleUtils;
import app.dialog.MenuBottomSheetDialog;
import app.model.FeedGroupData;
import app.tags.TagBuilder;
import app.theme.ThemeUtils;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.ErrorLogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HomeFragment extends Fragment implements ObservableScrollViewCallbacks, SwipeRefreshLayout.OnRefreshListener, RefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, SearchView.OnSuggestionListener {

    public class ListItem {
        public String statusLabel;
        public String icon;
        public List<String> tags;
        public String guid;
        public String type;
        public Long moduleId;
        public String title;
        public boolean isDivider = false;
        public boolean isHighlighted = false;
        public boolean isSticky = false;
        public boolean isCreatedByUser;

        public ListItem(String title, String statusLabel, String type, Long moduleId, String icon, boolean isDivider, String guid, boolean isSticky, List<String> tags, boolean isCreatedByUser) {
            this.title = title;
            this.statusLabel = statusLabel;
            this.isDivider = isDivider;
            this.icon = icon;
            this.tags = tags;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
            this.isSticky = isSticky;
            this.isCreatedByUser = isCreatedByUser;
        }
    }
    public final boolean isProtected(ListItem item) {
        if (item.isCreatedByUser) return true;
        MetadataModule metadataModule = appContext.metadataHelper.findModuleByGuid(item.guid);
        if (appContext.metadataHelper.isExploreAvailable()&&appContext.metadata.MetadataSetting.IsAllowExploreFeed) {
            if (metadataModule == null || metadataModule.IsExplorable) return true;
        } else {
            if (metadataModule == null) return true;
        }
        return false;
    }
    public final void clearItemDecorations() {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    public final void updateGridLayout() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;

        boolean isTwoColumn = dpWidth>=600;
        isTablet = dpWidth>=600;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, isTwoColumn?(dpWidth>=900?6:4):4);

        final int columns = dpWidth>=900?6:4;

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (adapter == null || position < 0|| position >= adapter.getItemCount()) {

                    return 1;
                }
                ListItem item = adapter.getItem(position);
                if (item.isDivider) return isTablet?columns:4;
                String type = item.type;
                if (type != null&&type.equals("Explore")) {
                }

                return 1;
            }
        });

        if( listState != null ) gridLayoutManager.onRestoreInstanceState(listState);

        recyclerView.setLayoutManager(gridLayoutManager);

        clearItemDecorations();

    }

    public int getToolbarHeight() {
        if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
            if (mainActivity.isAppBarExtended())
                return DimensionUtils.dpToPx(appContext, 48f+50f);
            else
                return DimensionUtils.dpToPx(appContext, 48f);
        } else {
            if (mainActivity.isAppBarExtended())
                return DimensionUtils.dpToPx(appContext, 56f+50f);
            else
                return DimensionUtils.dpToPx(appContext, 56f);
        }
    }


    public final void scheduleHideRefresh() {
        pendingRefreshes = 0;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                hideRefreshing();
            }
        };

        swipeRefresh.postDelayed(runnable, 500);
    }

    public final void toggleLayout() {
        if(appContext.preferences.getHomeLayout() == 0) {
            appContext.preferences.setHomeLayout(1);
        } else {
            appContext.preferences.setHomeLayout(0);
        }
        adapter = null;
        recyclerView.setAdapter(null);
        new LoadModulesTask().execute();

    }

    private void hideRefreshing() {
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }


    private void onItemClick(RecyclerView parent, int position, View view) {
        openItem(position);
    }

    private boolean onItemLongClick(RecyclerView parent, int position, View view) {
        showContextMenu(position);
        return true;
    }

    public final void confirmMarkAllRead() {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            new MarkReadTask(null).execute();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };
            new MaterialAlertDialogBuilder(getActivity()).setMessage(R.string.confirm_message)
                    .setPositiveButton(getString(R.string.ok), dialogClickListener)
                    .setNegativeButton(getString(R.string.cancel), dialogClickListener).show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    public final void markAllRead(int position) {
        try {
            ListItem item = adapter.getItem(position);
            if (item==null) return;

            if (item.type.equals("Feed")||item.type.equals("FeedQuery")||item.type.equals("FeedGroup")||item.type.equals("Media")) {
                new MarkReadTask(item).execute();

            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void openItem(int position) {
        ListItem item = adapter.getItem(position);
        ((MainActivity) getActivity()).openModule(item.type, item.moduleId, item.guid, true, true);
    }

    public final void showContextMenu(int position) {
        ListItem listItem = adapter.getItem(position);
        if (listItem.type==null) return;

        int theme = appContext.themeManager.isDarkTheme()?R.style.BottomSheetDialogDark : R.style.BottomSheetDialogLight;
        final MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(getActivity(), theme);
        BottomSheetMenuView menu = new BottomSheetMenuView(getActivity(), BottomSheetMenuView.Style.LIST, null, new BottomSheetMenuView.MenuItemListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(dialog.isShowing()) dialog.dismiss();
                if (item.getItemId() == R.id.home_context_menu_mark_all_read) {
                    markAllRead(position);
                    return true;
                } else if (item.getItemId() == R.id.home_context_menu_sticky_on_top || item.getItemId() == R.id.home_context_menu_remove_from_top ) {
                    toggleSticky(position);
                    return true;
                } else if (item.getItemId() == R.id.home_context_menu_unsubscribe ) {
                    confirmUnsubscribe(position);
                    return true;
                }
                return true;
            }
        }, appContext.themeManager.isDarkTheme());

        List<Integer> menuItemIds = new ArrayList<>();
        if (listItem.isSticky) {
            menuItemIds.add(R.id.home_context_menu_remove_from_top);
        } else {
            menuItemIds.add(R.id.home_context_menu_sticky_on_top);
        }
        if (!TextUtils.isEmpty(listItem.statusLabel))
            menuItemIds.add(R.id.home_context_menu_mark_all_read);
        if (!isProtected(listItem))
            menuItemIds.add(R.id.home_context_menu_unsubscribe);
        menu.inflateMenu(R.menu.home_context_menu, menuItemIds);
        if (appContext.themeManager.isDarkTheme()) {
            menu.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
        } else {
            menu.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                BottomSheetDialog thisDialog = (BottomSheetDialog) d;
                FrameLayout bottomSheet = thisDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        dialog.setContentView(menu);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.show();
    }


    public static String key = "gsegn443gfeg543";


    // views
    public ObservableRecyclerView recyclerView;

    // view vars
    public SearchView searchView;
    public MenuItem searchMenuItem = null;
    public MainActivity mainActivity;
    public AppBarLayout appBarLayout;

    public TextView appBarSearch;

    // application
    public ApplicationContext appContext;
    public Long moduleId;
    public int orientation = -1;

    public MultiSwipeRefreshLayout swipeRefresh;

    // schedule refreshing
    public int pendingRefreshes;
    public final Handler handler = new Handler();

    // list
    public List<ListItem> items;

    public List<com.appyet.data.Module> modules = null;

    public RefreshReceiver refreshReceiver;

    public HomeGridAdapter adapter;

    public Parcelable listState;

    public Hashtable<Long, Feed> feedsByModuleId;
    public Hashtable<Long, Long> queryCountsByModuleId;

    public MetadataModule homeModule;


    public boolean isLoading = false;

    // reference to running task
    public LoadModulesTask loadTask;

    public boolean isTablet;

    public boolean paused;

    public class MarkReadTask extends AsyncTaskBase<Void, Void, Void> {
        public ListItem item;
        public MarkReadTask(ListItem item) {
            this.item = item;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... args) {
            try {
                if (item==null) {
                    appContext.dataManager.markAllRead();
                } else if (item.type.equals("Feed")||item.type.equals("Media")) {
                    appContext.dataManager.markModuleRead(item.moduleId);
                } else if (item.type.equals("FeedGroup")) {
                    appContext.dataManager.markModuleRead(item.moduleId);
                } else if (item.type.equals("FeedQuery")) {
                    for (MetadataModuleFeedSql e : appContext.metadata.MetadataModuleFeedSqls) {
                        for (MetadataModule m : appContext.metadata.MetadataModules) {
                            if (m.Id == e.ModuleId && m.Guid.equals(item.guid)) {

                                appContext.dataManager.markQueryRead(e.Query);
                                return null;
                            }
                        }
                    }

                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            if(!isAdded()) return;
            new LoadModulesTask().execute();
            mainActivity.refreshNavigation();

        }
    }
    public class ToggleStickyTask extends AsyncTaskBase<Void, Void, Void> {
        public ListItem item;
        public Long moduleId;
        public int position;
        public ToggleStickyTask(int position) {
            this.position = position;
            item = adapter.getItem(position);
            moduleId = item.moduleId;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... args) {
            try {
                if (item.isSticky) {
                    // un sticky on top
                    item.isSticky = false;
                    appContext.dataManager.setModuleSticky(moduleId, false);
                    item.isSticky = false;
                } else {
                    item.isSticky = true;
                    appContext.dataManager.setModuleSticky(moduleId, true);
                    item.isSticky = true;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            if(!isAdded()) return;
            new LoadModulesTask().execute();

        }
    }

    public class UnsubscribeTask extends AsyncTaskBase<Void, Void, Void> {
        public ListItem item;
        public UnsubscribeTask(ListItem item) {
            this.item = item;
        }
        @Override
        public void onPreExecute() {
            adapter.removeItem(item);
        }

        @Override
        public Void doInBackground(Void... args) {
            appContext.dataManager.setModuleSubscribed(item.moduleId, false);

            if (item.type.equals("Feed")) {
                appContext.dataManager.cleanUpFeeds();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            // NOP.
        }

        @Override
        public void onPostExecute(Void v) {
            if(!isAdded()) return;
            loadModulesIfIdle();
        }
    }

    public class LoadModulesTask extends AsyncTaskBase<Void, Void, Void> {

        public ArrayList<ListItem> newItems;
        public boolean hasChanges = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            showRefreshDelayed();

            if (recyclerView.getAdapter()==null&&adapter!=null) {
                recyclerView.setAdapter(adapter);
                if (recyclerView.getLayoutManager()==null) {
                    updateGridLayout();
                }
            }

        }

        @Override
        public Void doInBackground(Void... args) {

            try {
                boolean unreadFirst = appContext.preferences.getHomeSortBy()==1;
                List<com.appyet.data.Module> mods = appContext.dataManager.getModules();
                List<Feed> feeds = appContext.dataManager.getFeeds();

                if (feedsByModuleId==null)
                    feedsByModuleId = new Hashtable<Long, Feed>();
                else {
                    feedsByModuleId.clear();
                }
                if (feeds != null) {
                    for (Feed feed : feeds) {
                        feedsByModuleId.put(feed.getModuleId(), feed);
                    }
                }

                if (queryCountsByModuleId==null)
                    queryCountsByModuleId = new Hashtable<Long, Long>();
                else {
                    queryCountsByModuleId.clear();
                }
                for (MetadataModuleFeedSql e : appContext.metadata.MetadataModuleFeedSqls) {
                    for (MetadataModule m : appContext.metadata.MetadataModules) {
                        if (m.Id == e.ModuleId) {
                            for (com.appyet.data.Module mm : mods) {
                                if (m.Guid.equals(mm.getGuid())) {
                                    queryCountsByModuleId.put(mm.getModuleId(), appContext.dataManager.getQueryUnreadCount(e.Query));
                                    break;
                                }
                            }
                        }
                    }
                }

                // Calculate unread count
                if (mods != null && mods.size() > 0) {
                    for (int i = 0; i < mods.size(); i++) {

                        com.appyet.data.Module module = mods.get(i);
                        if (module.getType() == null) {
                            continue;
                        }

                        if (module.getType().equals("Feed")||module.getType().equals("Media")) {
                            Feed feed = feedsByModuleId.get(module.getModuleId());
                            int unreadCount = 0;
                            if (feed != null) {
                                unreadCount += feed.getUnreadCount();
                            }
                            if (module.getStatusLabel() != null) {
                                if (unreadCount == 0) {
                                    module.setStatusLabel(null);
                                    hasChanges = true;
                                } else if (!module.getStatusLabel().equals(String.valueOf(unreadCount))) {
                                    module.setStatusLabel(String.valueOf(unreadCount));
                                    hasChanges = true;
                                }
                            } else {
                                if (unreadCount != 0) {
                                    module.setStatusLabel(String.valueOf(unreadCount));
                                    hasChanges = true;
                                }
                            }
                        } else if (module.getType().equals("FeedQuery")) {
                            Long cnt = queryCountsByModuleId.get(module.getModuleId());
                            if (cnt!=null&&cnt>0) {
                                module.setStatusLabel(String.valueOf(cnt));
                            } else{
                                module.setStatusLabel(null);
                            }
                            hasChanges = true;
                        }
                    }
                }

                List<com.appyet.data.Module> feedItemsWithLabel = new ArrayList<com.appyet.data.Module>();
                List<com.appyet.data.Module> feedItemsWithoutLabel = new ArrayList<com.appyet.data.Module>();
                List<com.appyet.data.Module> feedGroupItems = new ArrayList<com.appyet.data.Module>();
                List<com.appyet.data.Module> forums = new ArrayList<com.appyet.data.Module>();
                List<com.appyet.data.Module> otherItems = new ArrayList<com.appyet.data.Module>();

                for (com.appyet.data.Module module : mods) {
                    if (module.getType().equals("Feed")||module.getType().equals("Media")) {
                        if (unreadFirst) {
                            if (TextUtils.isEmpty(module.getStatusLabel())) {
                                feedItemsWithoutLabel.add(module);
                            } else {
                                feedItemsWithLabel.add(module);
                            }
                        } else {
                            feedItemsWithoutLabel.add(module);
                        }

                    } else if (module.getType().equals("FeedGroup")) {
                        feedGroupItems.add(module);
                    } else if (module.getType().equals("Forum")) {
                        forums.add(module);
                    } else {
                        otherItems.add(module);
                    }
                }

                for (com.appyet.data.Module module : feedGroupItems) {
                    FeedGroupData feedGroup = new Gson().fromJson(
                            module.getJsonData(), FeedGroupData.class);
                    long totalUnread = appContext.dataManager.getFeedGroupUnreadCount(feedGroup.feedIds);
                    if (totalUnread > 0) {
                        module.setStatusLabel(String.valueOf(totalUnread));
                    }
                }

                modules = new ArrayList<com.appyet.data.Module>();

                for (com.appyet.data.Module m : otherItems) {
                    if (m.getType().equals("Placeholder")) {
                        if (appContext.metadata.MetadataSetting.ExploreFeedModuleGuid!=null&&m.getGuid().equals(appContext.metadata.MetadataSetting.ExploreFeedModuleGuid)) {

                            for (com.appyet.data.Module group : feedGroupItems) {
                                group.setGroupName(m.getGroupName());
                                modules.add(group);
                            }
                            feedGroupItems.clear();

                            if (unreadFirst) {
                                for (com.appyet.data.Module feed : feedItemsWithLabel) {
                                    feed.setGroupName(m.getGroupName());
                                    modules.add(feed);
                                }
                                for (com.appyet.data.Module feed : feedItemsWithoutLabel) {
                                    feed.setGroupName(m.getGroupName());
                                    modules.add(feed);
                                }
                            } else {
                                for (com.appyet.data.Module feed : feedItemsWithoutLabel) {
                                    feed.setGroupName(m.getGroupName());
                                    modules.add(feed);
                                }
                            }
                            feedItemsWithoutLabel.clear();
                            feedItemsWithLabel.clear();
                        }
                        if (appContext.metadata.MetadataSetting.ExploreForumModuleGuid != null && m.getGuid().equals(appContext.metadata.MetadataSetting.ExploreForumModuleGuid)) {

                            for (com.appyet.data.Module forum : forums) {
                                forum.setGroupName(m.getGroupName());
                                modules.add(forum);
                            }
                            forums.clear();
                        }
                    } else {
                        if (!m.getIsCreatedByUser())
                            modules.add(m);
                    }
                }

                if (feedGroupItems.size() > 0) {
                    modules.addAll(0, feedGroupItems);
                    feedGroupItems.clear();
                }

                if (unreadFirst) {
                    if (feedItemsWithoutLabel.size() > 0) {
                        modules.addAll(0, feedItemsWithoutLabel);
                        feedItemsWithoutLabel.clear();
                    }
                    if (feedItemsWithLabel.size() > 0) {
                        modules.addAll(0, feedItemsWithLabel);
                        feedItemsWithLabel.clear();
                    }
                } else {
                    if (feedItemsWithoutLabel.size() > 0) {
                        modules.addAll(0, feedItemsWithoutLabel);
                        feedItemsWithoutLabel.clear();
                    }
                }
                if (forums.size() > 0) {
                    modules.addAll(0, forums);
                    forums.clear();
                }

                
                List<com.appyet.data.Module> stickyItems = new ArrayList<com.appyet.data.Module>();
                List<com.appyet.data.Module> unstickyItems = new ArrayList<com.appyet.data.Module>();

                for (com.appyet.data.Module m : modules) {
                    if (m.getIsStickyOnTop()) {
                        stickyItems.add(m);
                    } else {
                        unstickyItems.add(m);
                    }
                }
                modules.clear();
                modules.addAll(stickyItems);
                modules.addAll(unstickyItems);
            
                newItems = new ArrayList<ListItem>();

                newItems.add(new ListItem("", null, null, (long)-1, null, true, null, false, null, false));

                isLoading = false;
                // add modules
                if (!isLoading) {
                    ListItem previousListItem = null;
                    if (modules != null && modules.size() > 0) {
                        for (int i = 0; i < modules.size(); i++) {

                            com.appyet.data.Module module = modules.get(i);

                            if(module.getType().equals("GroupDivider")||module.getType().equals("Settings")||module.getType().equals("Downloads")||module.getType().equals("Themes")||module.getType().equals("Sync") || module.getType().equals("Home")) continue;
                            if (appContext.metadata.MetadataSetting.NavigationMode.equals("T")) {
                                if (!(module.getType().equals("Settings")||module.getType().equals("Downloads")||module.getType().equals("Sync")||module.getType().equals("Themes")||module.getType().equals("Explore")||module.getType().equals("GroupDivider") || module.getType().equals("Placeholder") || module.getType().equals("Home") || module.getIsHomeLauncherVisible())) {
                                    continue;
                                }
                            }

                            // create list item
                            if (module.getType().equals("Divider")) {
                                newItems.add(new ListItem("", null, null,
                                        null, null, true, null, false, null, false));
                            } else {
                                Feed feed = feedsByModuleId.get(module.getModuleId());
                                ArrayList<String> tags = appContext.getModuleTags(module, feed, TagBuilder.Source.Launcher);
                                previousListItem = new ListItem(
                                        TitleUtils.resolveName(appContext, module.getName()),
                                        module.getStatusLabel(), module.getType(), module.getModuleId(), module.getIcon(), false, module.getGuid(),
                                        module.getIsStickyOnTop(), tags, module.getIsCreatedByUser());
                                newItems.add(previousListItem);
                            }

                        }

                        if (previousListItem != null) {
                            previousListItem.isHighlighted = true;
                        }
                    }
                    isLoading = true;
                }

                newItems.add(new ListItem("", null, null, (long)-2, null, true, null, false, null, false));
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                if(!isAdded()) return;

                scheduleHideRefresh();

                items = newItems;

                refreshLayout(false);

                if(adapter!=null)
                    adapter.updateItems(newItems);

                updateTitle();
                loadTask = null;

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            int swipeStart = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
            int swipeEnd = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
            int toolbarHeight = getToolbarHeight();
            swipeRefresh.setProgressViewOffset(false, swipeStart + toolbarHeight, toolbarHeight + swipeEnd);
        }
    }

    // set refreshing if there are any pending progress.
    public final void showRefreshDelayed() {
        pendingRefreshes++;

        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (pendingRefreshes > 0) swipeRefresh.setRefreshing(true);
            }
        }, 1000);
    }

    /**
     * load modules when task is null or finished
     */
    public void loadModulesIfIdle() {
        try {
            if (loadTask == null || loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
                loadTask = new LoadModulesTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void updateTitle() {
        try{
            if (homeModule != null && appBarSearch!=null) {
                String name = TitleUtils.resolveName(appContext, homeModule.Name);
                mainActivity.setToolbarTitle(name);
            }
        } catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }

    }

    public final void startSync() {
        appContext.syncManager.startSync(null, true);
    }

    public final void toggleSticky(int position) {
        try {
            new ToggleStickyTask(position).execute();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void refreshLayout(boolean force) {
        if (getActivity() == null)
            return;

        if (force) {
            if(recyclerView.getLayoutManager()!=null) {
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
        }

        if(recyclerView.getLayoutManager()==null||force)
            updateGridLayout();

        if (adapter == null || recyclerView.getAdapter() == null) {
            // adapter
            if (adapter == null) {
                adapter = new HomeGridAdapter(appContext, new ArrayList<ListItem>(), appContext.preferences.getHomeLayout()==1?R.layout.home_list_item_circle:R.layout.home_list_item_square, mainActivity.isAppBarExtended());
                adapter.setHasStableIds(true);
            }

            if (adapter!=null && recyclerView.getAdapter() == null)
                recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (items != null && !TextUtils.isEmpty(query)) {
            List<ListItem> filteredItems = new ArrayList<ListItem>();
            for (ListItem item : items) {
                if (item.isDivider
                        || TextUtils.isEmpty(query)
                        || item.title.toLowerCase().contains(query.toLowerCase())) {
                    filteredItems.add(item);
                }
            }
            adapter.updateItems(filteredItems);
        } else {
            if(items!=null)
                adapter.updateItems(items);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    // register refresh receiver
    public final void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver(this);
        IntentFilter intentFilter = new IntentFilter(appContext.refreshAction);
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    // set item click listeners for list
    public final void setItemListeners() {
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                (parent, position, v) -> onItemClick(parent, position, v));

        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(
                (parent, position, v) -> onItemLongClick(parent, position, v));
    }

    // setup search view
    public final void setupSearchView() {
        searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(getString(R.string.search));

        SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(info);
        }

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSuggestionListener(this);
    }

    public final void showSortDialog()
    {
        try{
            CharSequence[] items = getResources().getTextArray(R.array.sorthomeby_entries);
            new MaterialAlertDialogBuilder(getActivity())
                    .setSingleChoiceItems(items, appContext.preferences.getHomeSortBy(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appContext.preferences.setHomeSortBy(which);
                            new LoadModulesTask().execute();
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    // unregister refresh receiver
    public final void unregisterRefreshReceiver() {

        getActivity().unregisterReceiver(refreshReceiver);
    }





    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);

        startSync();
    }

    public final void confirmUnsubscribe(int position) {
        try {
            final ListItem item = adapter.getItem(position);
            if(item!=null) {
                SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                pDialog.setContentText(getResources().getString(R.string.confirm_message));

                pDialog.setConfirmText(getResources().getString(R.string.yes).toUpperCase());
                pDialog.setCancelText(getResources().getString(R.string.cancel).toUpperCase());
                pDialog.setCancelable(true);
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog pDialog) {
                        new UnsubscribeTask(item).execute();
                        pDialog.dismiss();
                    }
                });

                pDialog.setCancelButton(getResources().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog pDialog) {
                        pDialog.dismiss();
                    }
                });

                pDialog.show();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            View view = getView();

            moduleId = getArguments().getLong("ModuleId");

            orientation = getActivity().getResources().getConfiguration().orientation;

            appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);

            // init list
            recyclerView = (ObservableRecyclerView) view
                    .findViewById(R.id.home_recycler);
            recyclerView.setHasFixedSize(true);
            setItemListeners();
            recyclerView.setScrollViewCallbacks(this);
            // no need to show edge shadow
            recyclerView.setVerticalFadingEdgeEnabled(false);

            if (appContext.themeManager.isDarkTheme()) {
                view.findViewById(R.id.home_list_layout).setBackgroundColor(
                        getResources().getColor(R.color.main_background_dark));
            } else {
                view.findViewById(R.id.home_list_layout).setBackgroundColor(
                        getResources().getColor(R.color.card_background_light));
            }

            swipeRefresh = (MultiSwipeRefreshLayout) view
                    .findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);

            // set swipeable child
            swipeRefresh
                    .setSwipeableChildren(R.id.home_recycler);

            new LoadModulesTask().execute();

            paused = false;

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            ThemeUtils.apply(getActivity());

            // refresh
            if (orientation != newConfig.orientation) {

                orientation = newConfig.orientation;

                refreshLayout(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // application
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity)getActivity();

        ThemeUtils.apply(getActivity());

        homeModule = appContext.metadataHelper.findModuleByType("Home");

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_option_menu, menu);

        try {
            searchMenuItem = menu.findItem(R.id.menu_search);

            if (appContext.metadataHelper.getSearchMode()==1) {
                searchMenuItem.setVisible(true);
            }
            searchView = (SearchView) searchMenuItem.getActionView();
            setupSearchView();

            if (ColorUtils.contrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                searchMenuItem.setIcon(R.drawable.magnify);
                IconTinter.tint(appContext, searchMenuItem, R.color.white);
            } else {
                searchMenuItem.setIcon(R.drawable.magnify);
                IconTinter.tint(appContext, searchMenuItem, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        super.onCreateOptionsMenu(menu, inflater);

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_list,
                null);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                getActivity().onSearchRequested();
                break;
            case R.id.menu_sortby:
                showSortDialog();
                break;
            case R.id.menu_mark_all_read: {
                confirmMarkAllRead();
                break;
            }
            case R.id.menu_layout: {
                toggleLayout();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

        unregisterRefreshReceiver();

        if(searchMenuItem!=null&&searchMenuItem.isActionViewExpanded())
        {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem layoutItem = menu.findItem(R.id.menu_layout);

        if (!appContext.metadata.MetadataSetting.IsAllowSwitchLayout) {
            layoutItem.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        setMenuVisibility(true);

        // show appbar
        appBarLayout.setExpanded(true);

        if (mainActivity.isTabBarVisible())
            mainActivity.updateTabBar(null, false);

        appBarSearch = getActivity().findViewById(R.id.app_bar_search);
        if(appBarSearch!=null) {
            appBarSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchMenuItem.expandActionView();
                }
            });

            if (appContext.metadataHelper.getSearchMode()==2) {
                appBarSearch.setVisibility(View.VISIBLE);
            } else{
                appBarSearch.setVisibility(View.GONE);
            }
        }

        registerRefreshReceiver();


        if (orientation != getActivity().getResources().getConfiguration().orientation) {
            refreshLayout(false);

            orientation = getActivity().getResources().getConfiguration().orientation;
        }

        if (paused) {
            new LoadModulesTask().execute();
            paused = false;
        }

        appContext.preferences.setCurrentModuleId(moduleId);

        updateTitle();

        if (!appContext.isStartupHandled)
            mainActivity.handleStartup();



    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if( recyclerView!=null&&recyclerView.getLayoutManager()!=null ) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            bundle.putParcelable(LIST_STATE_KEY, listState);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (mainActivity.isToolbarVisible()) {
                mainActivity.hideToolbar(null);
                appContext.floatingBar.hide();
            }
        } else if(scrollState == ScrollState.DOWN) {
            if (!mainActivity.isToolbarVisible()) {
                mainActivity.showToolbar(null);
                appContext.floatingBar.show();
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }
    private static String LIST_STATE_KEY = "LIST_STATE_KEY";
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if( savedInstanceState != null ) {
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        }
    }

    @Override
    public void onRefreshBroadcast(Intent intent) {
        try {
            Long moduleId = (long) -1;
            boolean forced = false, showMessage = true;

            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("moduleid")) {
                    moduleId = intent.getLongExtra("moduleid", -1);
                }
                forced = intent.getBooleanExtra("forced", false);
                showMessage = intent.getBooleanExtra("SHOW_MESSAGE", true);
            }

            if (appContext.isActive&&(appContext.syncManager.getUpdatedCount()>0||forced)) {
                try {
                    if (isVisible()) {
                        loadModulesIfIdle();
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
