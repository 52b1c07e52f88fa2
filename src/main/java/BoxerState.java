/**
 * Holds the current animation frame of a fighter; the offsets start at zero.
 */
final class BoxerState {
    int offsetX;
    int offsetY;
    int frame;

    BoxerState(CloudManager result, int fId) {
        frame = fId;
    }
}
