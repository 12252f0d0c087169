package com.taldavo;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.taldavo.ui.ActivityHost;

abstract public class AppCompatActivityBase extends AppCompatActivity implements ActivityHost {

    @Override
    public Context getContext() {
        return this;
    }
}
