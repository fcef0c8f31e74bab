/*
 * Checks that the nearby-people map, opened with isFromMe, shows a visible back button and prints
 * the longitude and latitude saved in the app's preferences. The position is written before the
 * activity is built.
 */
package com.obvoro.map;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 从“我的”打开附近的人：有返回键，显示我保存的位置 */
@RunWith(RobolectricTestRunner.class)
public class LocationModeSourceActivityTest {

	@Test
	public void fromMeShowsBackAndMyPosition() {
		// These must be saved before setup(), because the label is checked right after the
		// activity comes up.
		JobsAppliaction.getInstance().getSaveUtil().setStringToEditPop("longitude", "116.40");
		JobsAppliaction.getInstance().getSaveUtil().setStringToEditPop("latitude", "39.90");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationModeSourceActivity.class);
		intent.putExtra("isFromMe", true);
		// setup() runs the activity through create, start and resume, so its views are filled in
		// before the checks.
		LocationModeSourceActivity activity = Robolectric.buildActivity(LocationModeSourceActivity.class, intent).setup().get();

		String mine = ((TextView) activity.findViewById(R.id.tv_mine_location)).getText().toString();
		assertTrue(mine, mine.contains("116.40") && mine.contains("39.90"));
		assertTrue(activity.findViewById(R.id.tv_actionbar_back).getVisibility() == View.VISIBLE);
	}
}
