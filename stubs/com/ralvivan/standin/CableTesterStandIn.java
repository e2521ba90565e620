package com.ralvivan.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the copper cable tester (no tester on this machine), on a pty line
 * (com.ralvivan.SerialLineDevice's lines). It holds a cable of four pairs with an optional fault
 * (open or short) on one pair at a distance; "TEST" reports each pair, then the PON-port line.
 */
public class CableTesterStandIn extends PtyLineDevice {
    public double lengthMeters = 30.0;
    /** The faulty pair (1..4), 0 for none. */
    public int faultPair = 0;
    public String fault = "open";
    public double faultMeters = 12.5;

    public CableTesterStandIn() throws IOException {
        super();
    }

    @Override
    protected String[] answer(String command) {
        if (command.equals("ID?")) return new String[]{"CABLE"};
        if (!command.equals("TEST")) return new String[]{"ERR unknown command"};
        List<String> out = new ArrayList<>();
        for (int pair = 1; pair <= 4; pair++) {
            if (pair == faultPair) {
                out.add(String.format(Locale.ENGLISH, "PAIR %d 95 %s at %.1f m", pair, fault, faultMeters));
            } else {
                out.add(String.format(Locale.ENGLISH, "PAIR %d 99 ok %.1f m", pair, lengthMeters));
            }
        }
        out.add(faultPair == 0 ? "PON 99 line ok" : "PON 90 line fault");
        out.add("END");
        return out.toArray(new String[0]);
    }
}
