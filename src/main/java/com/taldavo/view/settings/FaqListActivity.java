/*
 * Shows the FAQ string array from the resources as a plain list. Each array entry becomes one
 * simple_list_item_1 row, so whatever a single entry holds is shown as one text item.
 */
package com.taldavo.view.settings;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;

/**
 * Frequently asked questions, each with its answer.
 */
public class FaqListActivity extends AppCompatBackActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_list);
        ((ListView) findViewById(R.id.faq_list)).setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.faq_entries)));
    }
}
