/*
 * Feeds a ViewPager from a fixed list of PagesView objects, one page per entry in list order.
 * instantiateItem attaches the view at index 0 of the container and returns that same view as the
 * page key, which is why isViewFromObject can compare by identity; destroyItem casts the key back
 * and detaches it. No pager state survives, as saveState returns null and restoreState ignores its
 * input.
 */
package cx.hell.android.elementi;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cx.hell.android.lib.pagesview.PagesView;

import debugger.MyDebugger;

import java.util.LinkedList;

public class PageAdapter extends PagerAdapter {
	private LinkedList<PagesView> pagesView;
	
	public PageAdapter(LinkedList<PagesView> pagesView){
		this.pagesView = pagesView;
	}

	public void destroyItem(View container, int position, Object object) {
		MyDebugger.print("DESTROING ITEM " + position);
		PagesView pw = (PagesView)object;
		((ViewPager)container).removeView(pw);
	}

	public void finishUpdate(View container) {
	}

	public int getCount() {
		return pagesView.size();
	}

	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pagesView.get(position), 0);
		return pagesView.get(position);
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void restoreState(Parcelable p, ClassLoader c) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {
	}

}
