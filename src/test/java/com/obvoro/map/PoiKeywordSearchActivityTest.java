/*
 * Checks that the route screen shows three separate things: the address and area from the intent,
 * the coordinates passed with it, and the user's own position from the app's preferences. The
 * saved and passed coordinates are different values, so each label can only pass on its own
 * source.
 */
package com.obvoro.map;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 路线界面：显示传入的地址、它的经纬度和我保存的位置 */
@RunWith(RobolectricTestRunner.class)
public class PoiKeywordSearchActivityTest {

	@Test
	public void showsAddressPlaceAndMyPosition() {
		// The saved position (113.93, 22.53) differs from the extras (113.95, 22.54), so a label
		// reading the wrong source fails.
		JobsAppliaction.getInstance().getSaveUtil().setStringToEditPop("longitude", "113.93");
		JobsAppliaction.getInstance().getSaveUtil().setStringToEditPop("latitude", "22.53");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiKeywordSearchActivity.class);
		intent.putExtra("address", "科技园路1号");
		intent.putExtra("area", "深圳市南山区");
		intent.putExtra("longitude", "113.95");
		intent.putExtra("latitude", "22.54");
		// setup() fills the views during the activity's lifecycle, so they can be read right away.
		PoiKeywordSearchActivity activity = Robolectric.buildActivity(PoiKeywordSearchActivity.class, intent).setup().get();

		String address = ((TextView) activity.findViewById(R.id.tv_address_poi)).getText().toString();
		String place = ((TextView) activity.findViewById(R.id.tv_place_poi)).getText().toString();
		String mine = ((TextView) activity.findViewById(R.id.tv_mine_poi)).getText().toString();
		assertTrue(address, address.contains("深圳市南山区") && address.contains("科技园路1号"));
		assertTrue(place, place.contains("113.95") && place.contains("22.54"));
		assertTrue(mine, mine.contains("113.93") && mine.contains("22.53"));
	}
}
