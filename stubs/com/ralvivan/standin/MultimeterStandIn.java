package com.ralvivan.standin;

import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for the multimeter board (no meter on this machine), on a pty line
 * (com.ralvivan.SerialLineDevice's lines). It holds what is on its clips: a DC and an AC voltage,
 * a capacitance, an insulation and a loop resistance, and whether the clips are safe to remove.
 */
public class MultimeterStandIn extends PtyLineDevice {
    public double dcVolts = 48.2, acVolts = 0.3, capacitanceNf = 470.0, insulationMOhm = 520.0, loopOhms = 612.0;
    public volatile boolean safe = true;
    public volatile boolean initialised;

    public MultimeterStandIn() throws IOException {
        super();
    }

    @Override
    protected String[] answer(String command) {
        String[] t = command.split(" ");
        switch (t[0]) {
            case "ID?":
                return new String[]{"DMM"};
            case "INIT":
                initialised = true;
                return new String[]{"OK"};
            case "STOP":
                initialised = false;
                return new String[]{"OK"};
            case "SAFE?":
            case "JZSAFE?":
                return new String[]{safe ? "1" : "0"};
            case "MEAS":
                if (!initialised) return new String[]{"ERR not initialised"};
                return new String[]{measure(t)};
            default:
                return new String[]{"ERR unknown command"};
        }
    }

    private String measure(String[] t) {
        switch (t.length > 1 ? t[1] : "") {
            case "dc": return fmt(dcVolts, "V");
            case "ac": return fmt(acVolts, "V");
            case "cp": return fmt(capacitanceNf, "nF");
            case "is": return fmt(insulationMOhm, "MOhm");
            case "lr":
                if (t.length > 2) {
                    double range = Double.parseDouble(t[2]);
                    if (loopOhms > range) return "ERR over range";
                }
                return fmt(loopOhms, "Ohm");
            default: return "ERR unknown item";
        }
    }

    private static String fmt(double v, String unit) {
        return String.format(Locale.ENGLISH, "%.2f %s", v, unit);
    }
}
