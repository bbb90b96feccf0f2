import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The live penguins. The timer thread adds them, the particle thread updates them and paint draws
 * them, so every method holds the lock.
 */
public final class ParticleSystem {
    private final Vector penguins = new Vector();

    public synchronized void add(Penguin penguin) {
        penguins.addElement(penguin);
    }

    /**
     * Advances every penguin one tick and drops those whose update returns nonzero.
     */
    public synchronized void update() {
        for (int i = 0; i < penguins.size(); ) {
            if (((Penguin) penguins.elementAt(i)).update() != 0) {
                penguins.removeElementAt(i);
            } else {
                i++;
            }
        }
    }

    public synchronized void draw(Graphics g) {
        for (int i = 0; i < penguins.size(); i++) {
            ((Penguin) penguins.elementAt(i)).draw(g);
        }
    }
}
