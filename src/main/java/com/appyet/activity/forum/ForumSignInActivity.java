package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declared in the manifest with its label; it receives the forum's extras (ARG_MODULE_ID, ...).
 * Its screen is not part of this code.
 */
public class ForumSignInActivity extends AppCompatActivity {
}
