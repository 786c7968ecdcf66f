package com.jalvaza.store.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.view.tab.TabMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreViewsTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void layout(View view, int w, int h) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
	}

	private static float transX(WallpaperPreviewGalleryItem item) {
		float[] v = new float[9];
		item.getImageMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}

	@Test
	public void galleryItemFillsTheHeightAndPansWithinTheImage() {
		WallpaperPreviewGalleryItem.reset();
		WallpaperPreviewGalleryItem item = new WallpaperPreviewGalleryItem(activity);
		layout(item, 100, 200);
		item.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		assertEquals(1f, item.getScale(), 0.001f);

		item.panBy(-1000, 0);
		assertEquals(-300f, transX(item), 0.01f);
		item.panBy(1000, 0);
		assertEquals(0f, transX(item), 0.01f);

		// smaller than the view: centred
		item.zoomTo(0.25f, 50, 100);
		assertEquals(0.25f, item.getScale(), 0.001f);
		float[] v = new float[9];
		item.getImageMatrix().getValues(v);
		assertEquals(0f, v[Matrix.MTRANS_X], 0.01f);
		assertEquals(75f, v[Matrix.MTRANS_Y], 0.01f);

		// fit-width mode for new images
		WallpaperPreviewGalleryItem.fillHeight = false;
		item.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		assertEquals(0.25f, item.getScale(), 0.001f);
		WallpaperPreviewGalleryItem.reset();
		assertTrue(WallpaperPreviewGalleryItem.fillHeight && WallpaperPreviewGalleryItem.zoomedIn);
	}

	@Test
	public void tabBarReportsTheTappedIndex() {
		FrameLayout root = new FrameLayout(activity);
		final List<Integer> clicks = new ArrayList<Integer>();
		final TabMenu[] source = new TabMenu[1];
		View[] tabs = { new TextView(activity), new TextView(activity), new TextView(activity) };
		TabMenu menu = new TabMenu.TabMenuBuilder(activity).setRootView(root).addTab(tabs[0]).addTab(tabs[1])
				.addTab(tabs[2]).setInitialIndex(1).setListener(new TabMenu.TabMenuListener() {
					@Override
					public void onTabClick(TabMenu tabMenu, View v, int index) {
						source[0] = tabMenu;
						clicks.add(index);
					}
				}).build();
		assertSame(root, menu.getParent());
		assertTrue(tabs[1].isSelected());

		tabs[2].performClick();
		assertEquals(Arrays.asList(2), clicks);
		assertSame(menu, source[0]);
		assertTrue(tabs[2].isSelected());
		assertFalse(tabs[1].isSelected());

		menu.setCurrentIndex(0);
		assertTrue(tabs[0].isSelected());
		assertEquals(1, clicks.size());
		menu.hide();
		assertEquals(View.GONE, menu.getVisibility());
		menu.show();
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void horizontalTabsReportTapsButNotSetSelect() {
		HSViewTab tabs = new HSViewTab(activity);
		tabs.setListData(Arrays.asList("最新", "最热", "分类"));
		final List<Integer> selected = new ArrayList<Integer>();
		tabs.setOnSelectChangeListener(new HSViewTab.OnSelectChangeListener() {
			@Override
			public void onSelectChange(View v, int position) {
				selected.add(position);
			}
		});
		tabs.setSelect(1);
		assertTrue(selected.isEmpty());
		ViewGroup row = (ViewGroup) tabs.getChildAt(0);
		assertTrue(row.getChildAt(1).isSelected());

		row.getChildAt(2).performClick();
		assertEquals(Arrays.asList(2), selected);
		assertTrue(row.getChildAt(2).isSelected());
		assertFalse(row.getChildAt(1).isSelected());
	}

	@Test
	public void keywordCloudPassesTheTappedWord() {
		KeywordsView cloud = new KeywordsView(activity);
		layout(cloud, 480, 400);
		final List<String> tapped = new ArrayList<String>();
		cloud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped.add(((TextView) v).getText().toString());
			}
		});
		String[] words = new String[15];
		for (int i = 0; i < words.length; i++) {
			words[i] = "词" + i;
		}
		cloud.setKeyWordsList(words);
		String[] picked = cloud.getRandomArray();
		assertEquals(KeywordsView.MAX, picked.length);
		assertTrue(Arrays.asList(words).containsAll(Arrays.asList(picked)));

		cloud.feedKeywords(picked);
		cloud.showKeywords(1);
		assertEquals(KeywordsView.MAX, cloud.getChildCount());
		TextView word = (TextView) cloud.getChildAt(3);
		word.performClick();
		assertEquals(Arrays.asList(picked[3]), tapped);

		cloud.clearKeywords();
		assertEquals(0, cloud.getChildCount());
	}

	@Test
	public void wallpaperPanelBlocksPickingAndPagingWhileOpen() {
		final DiyViewPaper pager = new DiyViewPaper(activity);
		DiyWallpaperSelectView panelView = (DiyWallpaperSelectView) LayoutInflater.from(activity)
				.inflate(R.layout.diy_wallpaper_select_layout, null);
		panelView.setOpenOrCloseListener(new DiyWallpaperSelectView.OpenOrCloseListener() {
			@Override
			public void onOpen() {
				pager.setDisableScroll(true);
			}

			@Override
			public void onClose() {
				pager.setDisableScroll(false);
			}
		});
		View grid = panelView.findViewById(R.id.online_wallpaper_gridview);
		assertTrue(panelView.canSelectImage());

		panelView.findViewById(R.id.online_wallpaper).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertFalse(panelView.canSelectImage());
		assertTrue(pager.getDisableScroll());
		long t = SystemClock.uptimeMillis();
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));

		panelView.closePanel();
		assertEquals(View.GONE, grid.getVisibility());
		assertTrue(panelView.canSelectImage());
		assertFalse(pager.getDisableScroll());
	}

	@Test
	public void pullingTheHeaderDownRefreshes() {
		PullToZoomListView list = new PullToZoomListView(activity);
		list.setAdapter(new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		layout(list, 480, 800);
		final int[] refreshes = new int[1];
		list.setOnRefreshListener(new PullToZoomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		int normal = list.getHeaderHeight();
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
		assertTrue(list.getHeaderHeight() > normal);
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals(1, refreshes[0]);
		assertEquals(normal, list.getHeaderHeight());
		list.onRefreshComplete();
	}

	@Test
	public void viewsAndDialogsInflateFromTheirLayouts() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		assertTrue(inflater.inflate(R.layout.diy_theme_layout, null) instanceof DiyThemeRelativeLayout);
		assertNotNull(inflater.inflate(R.layout.crop_image_layout, null).findViewById(R.id.crop_image));

		final int[] exits = new int[1];
		ExitDialog exit = new ExitDialog(activity, R.style.Dialog_Fullscreen);
		exit.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exits[0]++;
			}
		});
		exit.show();
		exit.findViewById(R.id.dialog_ok).performClick();
		assertEquals(1, exits[0]);

		PopularityEmptyDialog empty = new PopularityEmptyDialog(activity, R.style.Dialog_Fullscreen);
		empty.show();
		assertNotNull(empty.findViewById(R.id.dialog_cancel));

		ProgressDialog2 progress = new ProgressDialog2(activity, R.style.Dialog_Fullscreen, "正在为你加载下一页，请稍后···");
		progress.show();
		assertEquals("正在为你加载下一页，请稍后···",
				((TextView) progress.findViewById(R.id.dialog_message)).getText().toString());
	}
}
