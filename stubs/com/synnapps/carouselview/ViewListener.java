// Stand-in for CarouselView's ViewListener (com.synnapps:carouselview).
package com.synnapps.carouselview;

public interface ViewListener {
    android.view.View setViewForPosition(int position);
}
