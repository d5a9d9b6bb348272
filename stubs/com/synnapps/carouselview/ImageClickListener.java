// Stand-in for CarouselView's ImageClickListener (com.synnapps:carouselview).
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
