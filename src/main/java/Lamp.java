/**
 * One lamp's position and flash frame; the offsets start at zero.
 */
final class Lamp {
    /**
     * LampManager sets both offsets right after constructing each lamp.
     */
    int offsetX;
    int offsetY;
    int frame;

    Lamp(int frame) {
        this.frame = frame;
    }
}
