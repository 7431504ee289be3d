/*
 * Two pieces that open the game screen: a static factory packs a game list into the launch intent
 * as JSON. The activity then hosts a GameFragment that receives that intent's extras as its
 * arguments.
 */
package com.weltatra.app.ui.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.weltatra.app.R;
import com.weltatra.app.model.Games;
import com.weltatra.app.ui.AbstractActivity;

import java.util.List;

public class GamesActivity extends AbstractActivity {

    /**
     * Builds the launch intent. The game list travels as JSON under GameFragment.EXTRA_GAME; a null
     * list simply omits that extra.
     */
    public static Intent newInstance(Context context, List<Games> gamesList) {
        Intent intent = new Intent(context, GamesActivity.class);
        if (null != gamesList) intent.putExtra(GameFragment.EXTRA_GAME, Games.toJsonList(gamesList));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        // The fragment gets the intent extras unchanged, including the EXTRA_GAME JSON when
        // newInstance had a non-null list.
        addFragment(new GameFragment(), "GameFragment", getIntent().getExtras());

        // The shared single-frame layout may contain a message view; it is hidden here and skipped
        // if absent.
        View messageText = findViewById(R.id.message_text);
        if (messageText != null) messageText.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing does not consume the event, so super still handles the home item afterwards.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
