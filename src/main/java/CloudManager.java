import java.util.Random;

public final class CloudManager {

    BoxerState[] clouds = new BoxerState[4];
    private Random random;

    CloudManager() {
        for (int i = 0; i < 4; i++) {
            clouds[i] = new BoxerState(this, i + 3);
        }
        
        random = new Random();
        
        clouds[0].offsetX = 19;
        clouds[0].offsetY = 121;
        
        clouds[1].offsetX = 44;
        clouds[1].offsetY = 97;
        
        clouds[2].offsetX = 85;
        clouds[2].offsetY = 101;
        
        clouds[3].offsetX = 59;
        clouds[3].offsetY = 134;
    }

    public final void updateClouds() {
        for (int i = 0; i < 4; i++) {
            // A cloud is moved after frame 6, every seventh call.
            if (clouds[i].frame >= 6) {
                // nextInt() % 110 can be negative, so x falls in 11..229 and y in 136..204.
                clouds[i].offsetX = 120 + random.nextInt() % 110;
                clouds[i].offsetY = 170 + random.nextInt() % 35;
                clouds[i].frame = 0;
            } else {
                clouds[i].frame++;
            }
        }
    }
}
