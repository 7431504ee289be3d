/*
 * Hosts the withdraw flow in one frame, starting with the game list fragment, which receives this
 * activity's intent extras as its arguments. newInstance serializes the games to JSON under the
 * game list fragment's key. A back-stack listener compares the old and new entry counts and
 * publishes, through a static flag, whether the last change was a pop.
 */
package com.weltatra.app.ui.withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.weltatra.app.R;
import com.weltatra.app.model.Games;
import com.weltatra.app.ui.AbstractActivity;

import java.util.List;

public class WithdrawActivity extends AbstractActivity {

	/**
	 * Static, so it is shared by every instance; it is true only when the latest back-stack change
	 * lowered the entry count.
	 */
	public static boolean isPopBackStack = false;

	public static Intent newInstance(Context context, List<Games> gameList) {
		Intent intent = new Intent(context, WithdrawActivity.class);
		if (gameList != null) {
			intent.putExtra(WithdrawGameFragment.EXTRA_GAME, Games.toJsonList(gameList));
		}
		return intent;
	}

	private int backStackEntryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_frame);

		// When newInstance got a null list it adds no extras, so getExtras() gives null and the
		// game list fragment finishes the activity.
		addFragment(new WithdrawGameFragment(), "WithdrawGameFragment", getIntent().getExtras());

		View messageText = findViewById(R.id.message_text);
		if (messageText != null) messageText.setVisibility(View.GONE);
		// After a recreation the restored back stack is the baseline
		backStackEntryCount = getTheFragmentManager().getBackStackEntryCount();
		getTheFragmentManager().addOnBackStackChangedListener(() -> {
			int entryCount = getTheFragmentManager().getBackStackEntryCount();
			// For example, a count going from 2 to 1 sets the flag true, while 1 to 2 sets it
			// false.
			isPopBackStack = this.backStackEntryCount > entryCount;
			this.backStackEntryCount = entryCount;
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home closes the whole activity instead of popping one fragment.
		if (id == android.R.id.home) finish();
		return super.onOptionsItemSelected(item);
	}

}
