package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.victers.channel.videos.offline.R;

import app.forum.account.ForumConversationBoxFragment;

/**
 * Hosts the conversation box of the forum module named by the ARG_MODULE_ID extra. A selected
 * conversation's title becomes the title; its thread screen is not part of this code.
 */
public class ForumConversationActivity extends AppCompatActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        if (savedInstanceState == null) {
            Fragment fragment = new ForumConversationBoxFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public void onConversationSelected(Long moduleId, String id) {
        setTitle(((ApplicationContext) getApplicationContext()).forumState.selectedConversation.title);
    }

    /**
     * The box starts the new-conversation screen from this activity: its result goes on to the box.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
