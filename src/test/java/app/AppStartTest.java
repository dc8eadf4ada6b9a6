/*
 * Starts MainActivity under the app's own ApplicationContext and checks the titles of the Home
 * fragment's grid. The test uses TestSupport.waitFor to run the main looper until the grid has
 * data and rows. It then lays the list out and reads the titles in child order. Other tests reuse
 * tileTitles to read a RecyclerView's tile titles.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.victers.channel.videos.offline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.home.HomeFragment;

/**
 * S1: the app, as its own application class, starts from its launcher on the Home module, whose
 * grid shows the shipped modules. Also the README's start example: it prints the home tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class AppStartTest {
	@Test
	public void startsOnTheHomeTiles() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// More than two children means at least one tile row besides the grid's header and footer
		// rows.
		TestSupport.waitFor(() -> home.items != null && home.recyclerView.getChildCount() > 2);
		List<String> tiles = tileTitles(home.recyclerView);
		System.out.println("Home tiles: " + String.join(" | ", tiles));
		assertEquals(Arrays.asList("Community", "World News", "Tech", "Sports", "Videos", "All News", "Video Picks"), tiles);
	}

	public static List<String> tileTitles(RecyclerView recyclerView) {
		// An exact 1080 by 4000 area, measured and laid out by hand, gives the short grid room to
		// attach a child for each of its rows, whatever the activity's window size.
		recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		recyclerView.layout(0, 0, 1080, 4000);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			// Header and footer rows have no home_item_title, so they are skipped and only tile
			// titles are collected.
			TextView title = recyclerView.getChildAt(i).findViewById(R.id.home_item_title);
			if (title != null) titles.add(title.getText().toString());
		}
		return titles;
	}
}
