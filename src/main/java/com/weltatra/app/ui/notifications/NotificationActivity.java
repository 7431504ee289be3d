/*
 * Shows the stored notification list by hosting a NotificationFragment in the single-frame layout,
 * passing the launching intent's extras to it as arguments, and hides that layout's message_text
 * view. Tapping the home (up) item closes the screen.
 */
package com.weltatra.app.ui.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;

import com.weltatra.app.R;
import com.weltatra.app.ui.AbstractActivity;

public class NotificationActivity extends AbstractActivity {

    public static Intent newInstance(Context context) {
        return new Intent(context,NotificationActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);

        addFragment(new NotificationFragment(),"NotificationFragment",getIntent().getExtras());

        View message_text = findViewById(R.id.message_text);
        if(message_text != null) {
            message_text.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The home case has no break and is the only case, so after finish() the item
                // still reaches the superclass handler.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
