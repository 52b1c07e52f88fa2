/*
 * Keeps four lamps at fixed starting offsets with frames 3 to 6, so each lamp's jump falls on a
 * different call. Each updateLamps call advances every frame, and a lamp at frame 6 jumps to a
 * random spot and restarts at 0.
 */
import java.util.Random;

public final class LampManager {

    Lamp[] lamps = new Lamp[4];
    private Random random;

    LampManager() {
        for (int i = 0; i < 4; i++) {
            lamps[i] = new Lamp(i + 3);
        }
        
        random = new Random();
        
        lamps[0].offsetX = 19;
        lamps[0].offsetY = 121;
        
        lamps[1].offsetX = 44;
        lamps[1].offsetY = 97;
        
        lamps[2].offsetX = 85;
        lamps[2].offsetY = 101;
        
        lamps[3].offsetX = 59;
        lamps[3].offsetY = 134;
    }

    public final void updateLamps() {
        for (int i = 0; i < 4; i++) {
            // A lamp is moved after frame 6, every seventh call.
            if (lamps[i].frame >= 6) {
                // nextInt() may be negative, so the remainders span -109..109 and -34..34: x lands
                // in 11..229 and y in 136..204.
                lamps[i].offsetX = 120 + random.nextInt() % 110;
                lamps[i].offsetY = 170 + random.nextInt() % 35;
                lamps[i].frame = 0;
            } else {
                lamps[i].frame++;
            }
        }
    }
}
