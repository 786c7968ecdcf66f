// Stand-in for net.simonvt.menudrawer.MenuDrawer (a fork with setMenuAble/toggle that no registry serves): a left
// drawer without drag gestures. attach() puts a frame holding the content and the menu in the activity's content
// view; opening shows the menu over the content, closing hides it (INVISIBLE: the closed menu stays laid out, as the real
// drawer keeps it behind the content). No drop shadow is drawn.
package net.simonvt.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends FrameLayout {

	private final FrameLayout contentContainer;
	private final FrameLayout menuContainer;
	private boolean menuAble = true;

	public MenuDrawer(Context context) {
		super(context);
		contentContainer = new FrameLayout(context);
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuContainer = new FrameLayout(context);
		int menuWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		addView(menuContainer, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		menuContainer.setVisibility(View.INVISIBLE);
	}

	/** Puts a drawer in the activity's content view; views already there move into the drawer's content. */
	public static MenuDrawer attach(Activity activity) {
		MenuDrawer drawer = new MenuDrawer(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			drawer.contentContainer.addView(child);
		}
		content.addView(drawer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return drawer;
	}

	public void setContentView(int layoutResId) {
		contentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
	}

	public void setMenuView(int layoutResId) {
		menuContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
	}

	/** This drawer draws no shadow, so there is nothing to switch. */
	public void setDropShadowEnabled(boolean enabled) {
	}

	/** Whether the menu may be opened. */
	public void setMenuAble(boolean able) {
		menuAble = able;
	}

	public boolean isMenuVisible() {
		return menuContainer.getVisibility() == View.VISIBLE;
	}

	private void openMenu() {
		if (menuAble) {
			menuContainer.setVisibility(View.VISIBLE);
		}
	}

	public void closeMenu() {
		menuContainer.setVisibility(View.INVISIBLE);
	}

	public void toggleMenu() {
		if (isMenuVisible()) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void toggle() {
		toggleMenu();
	}
}
