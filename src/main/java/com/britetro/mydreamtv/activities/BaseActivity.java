package com.britetro.mydreamtv.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /** Whether the screen is still alive: not finishing and not destroyed. */
    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }
}
