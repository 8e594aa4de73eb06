// Stand-in for the auto image slider (com.smarteist.autoimageslider), not served by any registry.
// How SliderView marks the current page's dot: SCALE draws it larger than the others.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    SCALE
}
