/*
 * Shows ForumStatisticsFragment in the forum layout's content frame, passing the activity's intent
 * extras on as the fragment's arguments.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.victers.channel.videos.offline.R;

import app.forum.account.ForumStatisticsFragment;

/**
 * Hosts the statistics of the forum module named by the ARG_MODULE_ID extra.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        // Only on first creation; after recreation the fragment manager restores the fragment with
        // its arguments, and adding another would stack two.
        if (savedInstanceState == null) {
            Fragment fragment = new ForumStatisticsFragment();
            // getExtras() is null when the intent carries no extras; the fragment then has no
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}
