/*
 * Stand-in for the carousel layout UiTask type 3 refreshes; the app has no carousel.
 */
package carousel;

public class CarouselLayoutManager {
    public void l0() {
    }
}
