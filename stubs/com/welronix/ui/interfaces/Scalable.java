// Stand-in for the maker's engine: anything that can be scaled.
package com.welronix.ui.interfaces;

public interface Scalable {

    float getScaleX();

    float getScaleY();

    void setScale(float scale);

    void setScale(float scaleX, float scaleY);
}
