import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet in the emulator as the start command does (device, JAD properties, the
 * emulator's MIDlet class loader), headless, and presses keys through the display. The MIDlet's
 * classes live in that loader, so their statics are reached by reflection.
 */
public final class Phone {
    public static final int LS = -21, RS = -22, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts a new MIDlet with the given record store kind, "memory" or "file". */
    public static Phone start(String rms) {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        if (old != null) {
            try {
                MIDletBridge.getMIDletAccess().destroyApp(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        Headless.main(new String[] {"--device", System.getProperty("emulator.device"), "--rms", rms,
            "--propertiesjad", "src/main/jad/penguin.jad", "--appclasspath", "target/classes", "MainMidlet"});
        await(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != old, 10000);
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the MIDlet and passes the title page with the given key, up to the main menu. */
    public static Phone toMenu(int titleKey) {
        return toMenu(titleKey, "memory");
    }

    public static Phone toMenu(int titleKey, String rms) {
        Phone phone = start(rms);
        phone.waitFor(() -> phone.intro("state").equals(1), 10000);
        phone.press(titleKey);
        phone.waitFor(() -> phone.intro("progress").equals(110) && !(Boolean) phone.get("inputBlocked"), 20000);
        phone.press(FIRE);
        phone.waitFor(() -> phone.current() == phone.field(phone.midlet, "gameScreen"), 5000);
        return phone;
    }

    /** From the main menu, moves to entry index with the arrows and opens it with FIRE. */
    public void open(int index) {
        while (!get("menuIndex").equals(index)) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the main menu, opens Play and waits for the story. */
    public void story() {
        open(0);
        waitFor(() -> get("screen").equals(22), 10000);
    }

    /** From the main menu, starts a game and skips the story with RS. */
    public void play() {
        story();
        press(RS);
        waitFor(() -> get("screen").equals(90), 10000);
    }

    public void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        // The display handles events in order, so this returns once the key has been handled.
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(handled::countDown);
        try {
            handled.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    public Class<?> type(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of GameCanvas. */
    public Object get(String name) {
        return field(type("GameCanvas"), null, name);
    }

    public void set(String name, Object value) {
        set(type("GameCanvas"), null, name, value);
    }

    public void set(Object owner, String name, Object value) {
        set(owner.getClass(), owner, name, value);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether SoundManager's player for the track exists and is started. */
    public boolean playing(int track) {
        Object player = ((Object[]) field(get("soundPlayer"), "players"))[track];
        return player != null && ((javax.microedition.media.Player) player).getState()
            == javax.microedition.media.Player.STARTED;
    }

    /** The penguins that the game's ParticleSystem holds. */
    public java.util.Vector<?> penguins() {
        return (java.util.Vector<?>) field(get("particles"), "penguins");
    }

    public Object newInstance(String type) {
        try {
            return type(type).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Object canvas(String name) {
        return field(field(midlet, "gameScreen"), name);
    }

    public Object intro(String name) {
        return field(field(midlet, "introCanvas"), name);
    }

    public Object field(Object owner, String name) {
        return field(owner.getClass(), owner, name);
    }

    public Object call(Object owner, String name, Object... args) {
        try {
            for (Method m : owner.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(owner, args);
                }
            }
            throw new AssertionError("no method " + name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void waitFor(BooleanSupplier condition, long millis) {
        await(condition, millis);
    }

    private static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
