package com.ralvivan.standin;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Stand-in for the PON meter of PonPresenter (no meter on this machine), on a pty, speaking
 * PonTypes' lines: every delay ms it sends "range,wavelength,delay,reading" for the next
 * wavelength code it holds an input power for, the reading (pW) being its dark current plus that
 * power while its laser is on; "LASER 1" / "LASER 0" switch the laser. The range code follows the
 * reading: 1 from 100 uW, 2 from 100 nW, 3 from 100 pW, else 4.
 */
public class PonLineMeterStandIn extends PtyLineDevice {
    /** input power in dBm per wavelength code (0=1310, 1=1490, 2=1550, 3=1270, 4=1577) */
    public final Map<Integer, Double> inputDbm = new ConcurrentSkipListMap<>();
    public volatile boolean laser;
    public long darkPw = 40, delay = 50;

    public PonLineMeterStandIn() throws IOException {
        super();
        Thread sender = new Thread(this::report, "PonLineMeterStandIn-report");
        sender.setDaemon(true);
        sender.start();
    }

    @Override
    protected String[] answer(String command) {
        if (command.startsWith("LASER ")) laser = command.endsWith("1");
        return null;
    }

    private void report() {
        try {
            while (true) {
                for (Map.Entry<Integer, Double> e : inputDbm.entrySet()) {
                    Thread.sleep(delay);
                    long pw = darkPw + (laser ? Math.round(Math.pow(10, e.getValue() / 10) * 1e9) : 0);
                    int range = pw >= 100_000_000 ? 1 : pw >= 100_000 ? 2 : pw >= 100 ? 3 : 4;
                    send(range + "," + e.getKey() + "," + delay + "," + pw + "\r\n");
                }
                if (inputDbm.isEmpty()) Thread.sleep(delay);
            }
        } catch (InterruptedException | IOException ignored) {
        }
    }
}
