/*
 * Callback contract that reports item moves and left or right swipes by list position.
 */
package geso.activity;

public interface ItemTouchListenner {
    void onMove(int oldPosition, int newPosition);

    void onItemRightSwipe(int position);

    void onItemLeftSwipe(int position);

	void swipe(int oldPosition, int newPosition);
}
