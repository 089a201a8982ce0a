package valrario.abus.com.valrario.basic;

/**
 * A thread whose run loop goes on while its flag is set (it starts set) and that sleeps in steps
 * toNotify can cut short.
 */
public class BasicThread extends Thread {

    private volatile boolean flag = true;
    private final Object lock = new Object();

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /** Sleeps ms milliseconds, or until toNotify is called. */
    public void toSleep(int ms) {
        synchronized (lock) {
            try {
                lock.wait(ms);
            } catch (InterruptedException e) {
                interrupt();
            }
        }
    }

    /** Wakes the thread from toSleep. */
    public void toNotify() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
