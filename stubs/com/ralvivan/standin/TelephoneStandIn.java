package com.ralvivan.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the telephone board on its serial port (no board on this machine). It takes the
 * frames AA hdr cmd flag BB and answers 55 hdr cmd 00 0D from the line state it holds: phone mode
 * DA CA / DF CF (ack DA AE / DF AE), off-hook DB CB (ack DB AE), on-hook DC CC (ack DC AE, clears
 * the dialled digits), digits EF 30-39/2A/23 echoed and recorded only while off-hook, ring ack
 * DE AE (no reply). An incoming call is {@link #ring()} (55 DD AD) and {@link #ringEnd()} (55 DE AD).
 */
public class TelephoneStandIn extends PtyDevice {
    public volatile boolean phoneMode;
    public volatile boolean offHook;
    public volatile boolean ringing;
    public volatile int ringAcks;
    public volatile String dialled = "";
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public TelephoneStandIn() throws IOException {
        super();
    }

    public void ring() throws IOException {
        ringing = true;
        send(new byte[]{0x55, (byte) 0xDD, (byte) 0xAD, 0, 0x0D});
    }

    public void ringEnd() throws IOException {
        send(new byte[]{0x55, (byte) 0xDE, (byte) 0xAD, 0, 0x0D});
    }

    @Override
    protected synchronized void onReceived(byte[] data) throws IOException {
        pending.write(data);
        byte[] buf = pending.toByteArray();
        int start = 0;
        while (buf.length - start >= 5) {
            if ((buf[start] & 0xFF) != 0xAA || (buf[start + 4] & 0xFF) != 0xBB) {
                start++;
                continue;
            }
            answer(buf[start + 1] & 0xFF, buf[start + 2] & 0xFF);
            start += 5;
        }
        pending.reset();
        pending.write(buf, start, buf.length - start);
    }

    private void answer(int hdr, int cmd) throws IOException {
        int ack = 0xAE;
        if (hdr == 0xDA && cmd == 0xCA) {
            phoneMode = true;
        } else if (hdr == 0xDF && cmd == 0xCF) {
            phoneMode = false;
        } else if (hdr == 0xDB && cmd == 0xCB) {
            offHook = true;
            ringing = false;
        } else if (hdr == 0xDC && cmd == 0xCC) {
            offHook = false;
            dialled = "";
        } else if (hdr == 0xEF && offHook) {
            dialled += (char) cmd;
            ack = cmd;
        } else if (hdr == 0xDE && cmd == 0xAE) {
            ringing = false;
            ringAcks++;
            return;
        } else {
            return;
        }
        send(new byte[]{0x55, (byte) hdr, (byte) ack, 0, 0x0D});
    }
}
