/*
 * Builds the app-wide services once at process start and exposes them as public fields, reached by
 * casting getApplicationContext(). onCreate sets up Fresco first, then loads the bundled
 * metadata.json with Gson and creates the helpers and managers from it, so every field is set
 * before any activity runs. The class also carries shared runtime flags and helpers for cache
 * paths, module icon tags and layout direction.
 */
package com.appyet.context;

import android.app.Application;
import android.view.View;

import com.appyet.data.DataManager;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.manager.ForumManager;
import com.appyet.manager.Preferences;
import com.appyet.manager.SyncManager;
import com.appyet.manager.ThemeManager;
import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.forum.model.ForumState;
import app.tags.TagBuilder;

/**
 * The app: reads the metadata the app ships and creates each manager once.
 */
public class ApplicationContext extends Application {
	public ThemeManager themeManager;
	public Preferences preferences;
	public Metadata metadata;
	public MetadataHelper metadataHelper;
	public DataManager dataManager;
	public SyncManager syncManager;
	public ForumManager forumManager;
	/**
	 * Holds forum selections shared between screens, such as the chosen conversation.
	 */
	public ForumState forumState;
	/**
	 * Set by MainActivity.onCreate; null until then.
	 */
	public FloatingActionButton floatingBar;
	public String refreshAction;
	/**
	 * Set by MainActivity: true while it is resumed, false after onPause.
	 */
	public boolean isActive;
	/**
	 * Set by MainActivity.handleStartup.
	 */
	public boolean isStartupHandled;

	@Override
	public void onCreate() {
		super.onCreate();
		// Java-only image pipeline: decodes without Fresco's native libraries.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
				.experiment().setNativeCodeDisabled(true)
				.build());
		// Prefixed with the package name, giving <package>.REFRESH, so the action is unique to
		// this app.
		refreshAction = getPackageName() + ".REFRESH";
		// try-with-resources closes the asset stream even when parsing fails; a malformed file
		// raises Gson's unchecked parse exception, which is not caught here.
		try (Reader reader = new InputStreamReader(getAssets().open("metadata.json"), StandardCharsets.UTF_8)) {
			metadata = new Gson().fromJson(reader, Metadata.class);
		} catch (IOException ex) {
			// Without metadata nothing else can be built, so a read failure stops the app at
			// start.
			throw new IllegalStateException("metadata.json can't be read", ex);
		}
		// The helpers and managers below take the parsed metadata or this context, so the metadata
		// must be loaded first.
		metadataHelper = new MetadataHelper(metadata);
		preferences = new Preferences(this);
		themeManager = new ThemeManager(metadata);
		dataManager = new DataManager(this, metadata);
		syncManager = new SyncManager(this);
		forumManager = new ForumManager(this);
		forumState = new ForumState();
	}

	/**
	 * Where a media file's thumbnail is cached, by the file's name.
	 */
	public String getMediaThumbnailUrl(String name) {
		return "file://" + new File(getCacheDir(), "thumbnails/" + name + ".jpg").getPath();
	}

	/**
	 * The image sources of a module's tile: its icon drawable.
	 */
	public ArrayList<String> getModuleTags(Module module, Feed feed, TagBuilder.Source source) {
		ArrayList<String> tags = new ArrayList<String>();
		// A null icon, or a name with no drawable resource, gives id 0 and so an empty list.
		int iconId = module.getIcon() == null ? 0 : getResources().getIdentifier(module.getIcon(), "drawable", getPackageName());
		if (iconId != 0) {
			tags.add("res:///" + iconId);
		}
		return tags;
	}

	public boolean isRtl() {
		// Reads the current configuration, so the result follows the locale's layout direction.
		return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
}
