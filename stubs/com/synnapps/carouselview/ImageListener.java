// Stand-in for CarouselView's ImageListener (com.synnapps:carouselview).
package com.synnapps.carouselview;

public interface ImageListener {
    void setImageForPosition(int position, android.widget.ImageView imageView);
}
