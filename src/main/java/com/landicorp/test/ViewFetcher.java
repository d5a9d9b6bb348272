/*
 * Gathers the views of every window in the process by reading the window manager's internal
 * root-view list through reflection, then walking each root's tree depth-first. getAllWindowViews
 * combines the non-decor roots with the single most recently drawn decor window. The search
 * helpers build on it. Visibility filtering checks only the vertical centre of a view, against its
 * nearest scroll container or, when there is none, the display height. That fallback casts the
 * stored Context to Activity, so visible-only queries need an Activity context.
 */
package com.landicorp.test;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 获得页面上的view的工具
 */
public class ViewFetcher {
	private static final String TAG = "landi_tag_andcomlib_ViewFetcher";
	private  String windowManagerFieldName;
	private  final Context context;


	private static Class<?> windowManagerClass;
	static {
		try {
			// API 17 and later keep window roots in WindowManagerGlobal, older releases in
			// WindowManagerImpl. A missing class aborts class initialisation with
			// RuntimeException, while a SecurityException leaves windowManagerClass null.
			windowManagerClass = Class.forName(Build.VERSION.SDK_INT >= 17 ? "android.view.WindowManagerGlobal" : "android.view.WindowManagerImpl");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public ViewFetcher(Context context) {
		this.context = context;
		// The static field name must be set before getWindowRootViews can look it up.
		initWindowManagerFieldName();
	}
	/**
	 * Pre-order, depth-first walk: each child is added before its descendants. With onlyIfVisible
	 * the test decides only whether that child is added; the children of an invisible group are
	 * still visited and may be added.
	 */
	private void collectChildViews(ArrayList<View> allViews, ViewGroup view, boolean onlyIfVisible) {

		if (view == null)
			return;

		for (int i = 0; i < view.getChildCount(); ++i) {
			View child = view.getChildAt(i);
			if ((onlyIfVisible && isVisibleOnScreen(child)) || !onlyIfVisible) {
				allViews.add(child);
			}
			if (child instanceof ViewGroup) {
				collectChildViews(allViews, (ViewGroup) child, onlyIfVisible);
			}
		}
	}

	/**
	 * Among non-null views that are shown and hold window focus, returns the one with the largest
	 * drawing time. Ties keep the earlier entry. Returns null when none qualifies or every drawing
	 * time is 0. Trailing nulls from the packed arrays are skipped.
	 */
	private final View findLatestDrawn(View[] views) {
		View mostRecentView = null;
		long mostRecent = 0;
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			if (view != null && view.isShown() && view.hasWindowFocus()) {

				if (view.getDrawingTime() > mostRecent) {
					mostRecent = view.getDrawingTime();
					mostRecentView = view;
				}
			}
		}
		return mostRecentView;
	}

	private void initWindowManagerFieldName(){
		// Picks the static field holding the window manager instance. For example, SDK 15 gives
		// sWindowManager, SDK 17 or later gives sDefaultWindowManager, and SDK 12 or lower gives
		// mWindowManager.
		windowManagerFieldName = Build.VERSION.SDK_INT >= 17 ? "sDefaultWindowManager" : Build.VERSION.SDK_INT >= 13 ? "sWindowManager" : "mWindowManager";
	}

	/**
	 * 过滤掉DecorView，保留其余的view
	 *
	 * @param views
	 * @return
	 */
	private final View[] filterNonDecorViews(View[] views) {

		// The result has the input's length, with non-decor views packed at the front and nulls
		// after them. A null input gives null.
		View[] views2 = null;
		if (views != null) {
			views2 = new View[views.length];
			int index = 0;
			for (int i = 0; i < views.length; i++) {
				View view = views[i];
				if (view != null
						&& !view.getClass()
						.getName()
						.equals("com.android.internal.policy.impl.PhoneWindow$DecorView")) {
					String string = "view name = "
							+ view.getClass().getName();
					views2[index] = view;
					index = index + 1;
				}
			}
		}
		return views2;
	}


	/**
	 * 获得根节点view
	 * @param v
	 * @return
	 */
	public View getRootView(View v){
		//向上读取直到找到跟view或者没有parent
		return v.getParent()!=null&&v.getParent() instanceof View? getRootView((View)v.getParent()):v;
	}
	/**
	 * 找到最新的view
	 * @param views
	 * @return
	 */
	final public <T extends View >T findMostRecentOnScreen(ArrayList<T> views){

		// Returns the view whose x position is at least 0, whose height is positive and whose
		// drawing time is strictly the latest. A view with drawing time 0 is therefore never
		// picked, and the result is null for a null list or when no view qualifies.
		int location[]=new int[2];
		long latestDrawTime=0;
		T v=null;
		if (views==null) {
			return null;
		}
		for(T view:views){
			view.getLocationOnScreen(location);//x坐标不小于0，高度大于0，且绘制时间最新
			if (location[0]>=0&&view.getDrawingTime()>latestDrawTime&&view.getHeight()>0) {
				v=view;
				latestDrawTime=v.getDrawingTime();
			}
		}
		return v;
	}

	public final View findLatestDecorView(View[] views) {
		if (views==null) {
			return null;
		}
		// Decor views are packed to the front, so findLatestDrawn sees trailing nulls and skips
		// them.
		View[] views2 = new View[views.length];
		int index = 0;
		for (int i=0;i<views.length;i++){
			View view=views[i];
			if (view != null && view.getClass().getName()
					.equals("com.android.internal.policy.impl.PhoneWindow$DecorView")) {
				views2[index] = view;
				index = index + 1;
			}
		}
		View decorView=findLatestDrawn(views2);
		return decorView;
	}


	/**
	 * 获取页面view合集
	 *
	 * 根据参数决定是否只包括可见的view
	 * @param onlySufficientlyVisible     只包括可见的view
	 * @return
	 */
	public ArrayList<View> getAllViews(View root,boolean onlySufficientlyVisible) {
		//保存树形结构子节点
		ArrayList<View> allChildren = new ArrayList<View>();
		//获取所有的根节点view
		if (root==null) {
			// With no root, the whole set of windows is searched.
			return getAllWindowViews(onlySufficientlyVisible);
		}
		// The root itself is always included, whatever its visibility.
		allChildren.add(root);
		if (root instanceof ViewGroup) {
			collectChildViews(allChildren, (ViewGroup) root, onlySufficientlyVisible);
		}
		return allChildren;
	}

	public <T extends View> ArrayList<T> findViewsByClass(Class<T> clazz) {
		// A null root searches every window.
		return findViewsByClass(clazz,null);
	}

	/**
	 * 根据类名，找页面上的view
	 *
	 * @param clazz 类名
	 * @param <T>   泛型
	 * @return clazz类型的view列表
	 */
	public <T extends View> ArrayList<T> findViewsByClass(Class<T> clazz,View root) {

		// Always collects in visible-only mode. isAssignableFrom lets subclasses of clazz match as
		// well.
		ArrayList<T> foundViewsByClazz = new ArrayList<T>();
		for (View view : getAllViews(root,true)) {
			if (view != null && clazz.isAssignableFrom(view.getClass())) {
				foundViewsByClazz.add(clazz.cast(view));
			}
		}
		return foundViewsByClazz;
	}

	/**
	 * 获取所有窗口中的view
	 *
	 * @return
	 */
	public ArrayList<View> getAllWindowViews(boolean onlySufficientlyVisible) {

		// Result order: for each non-decor root, its descendants and then the root itself. After
		// them come the descendants of the latest drawn decor view, then that decor view.
		View[] views = getWindowRootViews();
		ArrayList<View> allViews = new ArrayList<View>();
		View[] windowRootViews = filterNonDecorViews(views);
		if (windowRootViews != null) {
			for (int i = 0; i < windowRootViews.length; i++) {
				View view = windowRootViews[i];
				View viewNow = null;
				// A root that is not a ViewGroup makes the cast throw; the exception is swallowed
				// so the root itself is still added below.
				try {
					viewNow = (ViewGroup) view;
					collectChildViews(allViews, (ViewGroup) viewNow, onlySufficientlyVisible);
				} catch (Exception e) {
				}
				if (view != null) {
					allViews.add(view);
				}
			}
		}

		// filterNonDecorViews dropped every decor view, so only the one chosen by
		// findLatestDecorView is walked here.
		if (views != null && views.length > 0) {
			View decorView = findLatestDecorView(views);
			ViewGroup decorViewNow = null;
			try {
				decorViewNow = (ViewGroup) decorView;
				collectChildViews(allViews, (ViewGroup) decorViewNow, onlySufficientlyVisible);
			} catch (Exception e) {
				//忽略所有异常
			}
			if (decorView !=null) {
				allViews.add(decorView);
			}
		}
		return allViews;
	}
	/**
	 * Reads the static window manager object with get(null), then its mViews field. Any reflection
	 * failure is printed and gives null.
	 */
	public View[] getWindowRootViews(){
		Field mViewsField = null;
		try {
			mViewsField = windowManagerClass.getDeclaredField("mViews");
			Field mWindowManagerField = windowManagerClass.getDeclaredField(windowManagerFieldName);
			mViewsField.setAccessible(true);
			mWindowManagerField.setAccessible(true);
			Object mWindowManagerObject = mWindowManagerField.get(null);
			// From API 19 mViews is an ArrayList, before that a View array.
			View[] views = Build.VERSION.SDK_INT >= 19 ? ((ArrayList<View>) mViewsField.get(mWindowManagerObject)).toArray(new View[0]) : (View[]) mViewsField.get(mWindowManagerObject);
			return views;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return  null;
	}


	/**
	 * Returns the nearest scroll container (the view itself or one of its
	 * ancestors), or <code>null</code> if there is none.
	 *
	 * @param child the child view
	 * @return the scroll container for the view, or <code>null</code>
	 */
	public View getScrollContainer(View child) {
		View scrollContainer = null;

		// Climbs the parents until a list, ScrollView or WebView is found, starting with the view
		// itself.
		if ((child instanceof AbsListView)||(child instanceof ScrollView)||(child instanceof WebView)) {
			scrollContainer = child;
		} else {
			try {
				// At the top of the tree the parent is not a View, or it is null on the next call.
				// The resulting ClassCastException or NullPointerException is caught, which yields
				// null.
				scrollContainer = getScrollContainer((View) child.getParent());
			} catch (Exception e) {

			}
		}
		return scrollContainer;
	}

	/**
	 * Checks if a view is visible on the screen.
	 * 检查view是否在屏幕上可见
	 *
	 * @param view the {@link View} object to check if it is visible  //view
	 * @return true if the view is visible on the screen    //是否可见
	 */
	public final boolean isVisibleOnScreen(View view) {

		// Only the vertical centre is tested; horizontal position is ignored. For example, a view
		// at y=900 with height 100 has its centre at 950, which is visible on a 1920-pixel display
		// with no scroll container.
		int areaTop[] = new int[2];
		int areaBottom[] = new int[2];
		View parent = null;
		if (view == null) {
			return false;
		}

		float viewHeight = view.getHeight();
		parent = getScrollContainer(view);

		view.getLocationOnScreen(areaTop);
		if (parent == null) {
			// areaBottom[1] holds the container's top edge; with no container the upper limit is
			// 0.
			areaBottom[1] = 0;
		} else {
			parent.getLocationOnScreen(areaBottom);
		}

		//测试view中心是否能看见
		if ((areaTop[1] + viewHeight / 2.0f) > getVisibleBottom(view)) {
			return false;//屏幕下边线查过，不可见
		}
		if ((areaTop[1] + viewHeight / 2.0f) < areaBottom[1]) {
			return false;//上边线超过不可见
		}
		return true;
	}


	/***
	 * Returns the bottom Y value of the view that is visible.
	 *
	 * @param view the view
	 * @return the bottom Y value of the view
	 */
	public float getVisibleBottom(View view) {

		// Without a scroll container this is the default display height, which needs the context
		// to be an Activity. Otherwise it is the container's top plus its height, e.g. 200 + 600 =
		// 800.
		int area[] = new int[2];
		float bottom;

		View parent = getScrollContainer(view);
		if (parent == null) {
			Activity activity = (Activity) context;
			WindowManager mgr = activity.getWindowManager();
			Display display = mgr.getDefaultDisplay();
			bottom = display.getHeight();
		} else {
			parent.getLocationOnScreen(area);
			bottom = area[1] + parent.getHeight();
		}

		return bottom;
	}
}
