package com.ralvivan.standin;

import com.ralvivan.BarCodeCommands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the optical power meter on the PON serial port (no meter on this machine). It
 * speaks the module frames (DD 02 01 03 00 LEN_H LEN_L CMD payload CK_H CK_L EE FF) with the PON
 * commands of BarCodeCommands: 0x07 start at a wavelength code (reply payload {1, supported}),
 * 0x08 reading request (reply {1, code, sign, |dBm|*100 (2 bytes), power in nW (4 bytes), unit 1}),
 * 0x09 stop (reply {1, 1}). Readings come from the input power it holds per wavelength code.
 */
public class PonMeterStandIn extends PtyDevice {
    /** input power in dBm per wavelength code (0=850 ... 7=1270, as the module numbers them) */
    public final Map<Integer, Double> inputDbm = new HashMap<>();
    public volatile boolean silent;
    public volatile int waveCode = -1;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public PonMeterStandIn() throws IOException {
        super();
    }

    @Override
    protected synchronized void onReceived(byte[] data) throws IOException {
        pending.write(data);
        byte[] buf = pending.toByteArray();
        int start = 0;
        while (buf.length - start >= 12) {
            if ((buf[start] & 0xFF) != 0xDD) {
                start++;
                continue;
            }
            int len = ((buf[start + 5] & 0xFF) << 8) | (buf[start + 6] & 0xFF);
            if (len < 12 || buf.length - start < len) break;
            byte[] frame = new byte[len];
            System.arraycopy(buf, start, frame, 0, len);
            start += len;
            if (!silent) answer(frame);
        }
        pending.reset();
        pending.write(buf, start, buf.length - start);
    }

    private void answer(byte[] frame) throws IOException {
        int cmd = frame[7] & 0xFF;
        if (cmd == 0x07) {
            int code = frame.length > 13 ? frame[9] : -1;
            boolean supported = inputDbm.containsKey(code);
            if (supported) waveCode = code;
            send(BarCodeCommands.StartPonTest.build(new byte[]{1, (byte) (supported ? 1 : 0)}));
        } else if (cmd == 0x08) {
            Double dbm = inputDbm.get(waveCode);
            if (dbm == null) return;
            int centi = (int) Math.round(Math.abs(dbm) * 100);
            long nw = Math.round(Math.pow(10, dbm / 10) * 1e6);
            byte sign = (byte) (dbm < -50 ? 2 : dbm < 0 ? 1 : 0);
            send(BarCodeCommands.RevPonValueOrder.build(new byte[]{1, (byte) waveCode, sign,
                    (byte) (centi >> 8), (byte) centi,
                    (byte) (nw >> 24), (byte) (nw >> 16), (byte) (nw >> 8), (byte) nw, 1}));
        } else if (cmd == 0x09) {
            waveCode = -1;
            send(BarCodeCommands.PonStopOrder.build(new byte[]{1, 1}));
        }
    }
}
